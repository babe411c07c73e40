// Stand-in for the glasses SDK's connection to the companion app (the SDK is not available here):
// registration state and the permission that the companion app holds.
package session

import device.Permission
import device.RegistrationState
import device.Unregistered
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import status.Denied
import status.PermissionStatus

class ConnectionManager {
    val lock = Any()
    var store: Any? = null
    var bluetoothMonitor: Any? = null
    var connectionCallbacks: Any? = null
    var subscription: Any? = null

    val registration = MutableStateFlow<RegistrationState>(Unregistered)
    val registrationState: StateFlow<RegistrationState> get() = registration

    /** The companion app's answer per permission; unasked permissions are denied. */
    val permissions = java.util.concurrent.ConcurrentHashMap<Permission, PermissionStatus>()

    fun initialize() {}

    fun permissionStatus(permission: Permission): Result<PermissionStatus> =
        Result.success(permissions[permission] ?: Denied)
}
