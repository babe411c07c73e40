// Stand-in for the glasses SDK's link-state listener (the SDK is not available here): it keeps a
// linked device's state in the device manager current with the device's link, and starts the
// tree's build fetch (deviceConnectCoroutine) when the device connects.
package listeners

import app.device.session.DeviceManager
import app.device.session.deviceConnectCoroutine
import device.ConnectionStatus
import device.DeviceIdentifier
import device.sim.SimulatedDevice
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import link.LinkStatus
import link.StatusInfo

/** Told each link status of [device], known to [manager] as [id]; [kind] is the listener's variant. */
class LinkStateListener(
    val kind: Int,
    val manager: DeviceManager,
    val id: DeviceIdentifier,
    val device: SimulatedDevice,
) : (LinkStatus, StatusInfo) -> Unit {
    /** Runs this device's updates one at a time, in the order of its link's statuses. */
    private val updates = Dispatchers.IO.limitedParallelism(1)

    override fun invoke(status: LinkStatus, info: StatusInfo) {
        val connection = when (status) {
            LinkStatus.CONNECTING -> ConnectionStatus.CONNECTING
            LinkStatus.LOW, LinkStatus.MEDIUM, LinkStatus.HIGH -> ConnectionStatus.CONNECTED
            else -> ConnectionStatus.DISCONNECTED
        }
        // Called under the device's lock: the work runs on the manager's scope, so the manager's
        // lock is never taken inside the device's; an earlier status's update never lands after a
        // later one's. A connected device is asked for its SoC build.
        if (connection == ConnectionStatus.CONNECTED) {
            manager.scope.launch(updates, block = deviceConnectCoroutine(id, manager, device, connection))
        } else {
            manager.scope.launch(updates) {
                synchronized(manager.lock) {
                    manager.deviceStates[id]?.let { it.value = it.value.copy(connection = connection) }
                }
            }
        }
    }
}
