// Stand-in for the glasses simulator service (the companion app's simulator is not available here):
// it makes and removes the tree's simulated glasses, keeps their link up while they are paired (as
// the companion app does for paired glasses), and announces a removal.
package simulator

import core.SdkErrorCode
import core.SdkException
import device.sim.SimulatedDevice
import dispatch.EventDispatcher
import event.EventType
import java.util.concurrent.ConcurrentHashMap
import link.DeviceLease
import model.DeviceEvent
import sdk.SdkRegistry

class SimulatorClient {
    init {
        SdkRegistry.components ?: throw SdkException(SdkErrorCode.NOT_INITIALIZED)
    }

    /** The link lease held on each of this client's glasses. */
    private val leases = ConcurrentHashMap<SimulatedDevice, DeviceLease>()

    /** New glasses, linked to this phone and connected. */
    fun createDevice(name: String): SimulatedDevice {
        val device = SimulatedDevice(name)
        device.linked = true
        devices[device.deviceInfo.id.toString()] = device
        leases[device] = device.acquireLease()
        return device
    }

    /** Unlinks [device]; the unpairing event is announced while the device can still be resolved. */
    fun removeDevice(device: SimulatedDevice) {
        val id = device.deviceInfo.id.toString()
        if (!devices.containsKey(id)) return
        device.linked = false
        leases.remove(device)?.dispose()
        device.updateSimulatedState()
        val event = DeviceEvent(16)
        event.deviceId = id
        event.type = EventType.UNPAIR
        EventDispatcher.dispatch(event)
        devices.remove(id)
    }

    companion object {
        /** Simulated glasses by their id, so that a pairing event can be resolved to its device. */
        @JvmField
        val devices = ConcurrentHashMap<String, SimulatedDevice>()
    }
}
