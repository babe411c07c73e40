// Stand-in for the glasses simulator service (the companion app's simulator is not available here):
// it makes and removes the tree's simulated glasses and announces a removal.
package simulator

import core.SdkErrorCode
import core.SdkException
import device.sim.SimulatedDevice
import dispatch.EventDispatcher
import event.EventType
import java.util.concurrent.ConcurrentHashMap
import model.DeviceEvent
import sdk.SdkRegistry

class SimulatorClient {
    init {
        SdkRegistry.components ?: throw SdkException(SdkErrorCode.NOT_INITIALIZED)
    }

    /** New glasses, linked to this phone. */
    fun createDevice(name: String): SimulatedDevice {
        val device = SimulatedDevice(name)
        device.linked = true
        devices[device.deviceInfo.id.toString()] = device
        return device
    }

    fun removeDevice(device: SimulatedDevice) {
        val id = device.deviceInfo.id.toString()
        devices.remove(id) ?: return
        device.linked = false
        device.updateSimulatedState()
        val event = DeviceEvent(16)
        event.deviceId = id
        event.type = EventType.UNPAIR
        EventDispatcher.dispatch(event)
    }

    companion object {
        /** Simulated glasses by their id, so that a pairing event can be resolved to its device. */
        @JvmField
        val devices = ConcurrentHashMap<String, SimulatedDevice>()
    }
}
