// Stand-in for the companion app's device-link client (the companion app is a host program, not
// available here). The linked glasses are the simulator's: a pairing event links a device, an
// unpairing event unlinks it, and each registered device callback hears of both. One client is
// current per process: starting a new one stops the last.
package wearable

import android.content.Context
import device.sim.SimulatedDevice
import dispatch.EventDispatcher
import event.EventType
import java.util.concurrent.CopyOnWriteArrayList
import model.DeviceEvent
import options.ClientOptions
import simulator.SimulatorClient

class AcdcClients private constructor(val context: Context, val options: ClientOptions) {
    private val callbacks = CopyOnWriteArrayList<(SimulatedDevice, Boolean) -> Unit>()

    private val pairing: (DeviceEvent) -> Unit = { event ->
        val device = event.deviceId?.let { SimulatorClient.devices[it] }
        if (device != null) callbacks.forEach { it(device, event.type == EventType.PAIR) }
    }

    fun start() {
        synchronized(AcdcClients) {
            current?.stop()
            current = this
        }
        EventDispatcher.addListener(pairing)
    }

    fun stop() {
        EventDispatcher.removeListener(pairing)
        callbacks.clear()
    }

    /** [callback] hears of each device linked (true) or unlinked (false); closing the result stops it. */
    fun registerDeviceCallback(callback: (SimulatedDevice, Boolean) -> Unit): AutoCloseable {
        callbacks.add(callback)
        return AutoCloseable { callbacks.remove(callback) }
    }

    fun linkedDevices(): List<SimulatedDevice> = SimulatorClient.devices.values.toList()

    companion object {
        private var current: AcdcClients? = null

        fun create(context: Context, options: ClientOptions) = AcdcClients(context, options)
    }
}
