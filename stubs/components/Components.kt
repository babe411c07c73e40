// Stand-in for the glasses SDK's component set (the SDK is not available here).
package components

import app.device.session.DeviceManager
import services.DeviceRepository
import session.ConnectionManager

/** The started SDK: devices, the companion-app connection, and the device repository. */
class Components(
    val repository: DeviceRepository,
    val connectionManager: ConnectionManager,
    val deviceMonitor: DeviceManager,
) {
    val deviceManager: DeviceManager get() = deviceMonitor
    val sessionManager: ConnectionManager get() = connectionManager
}
