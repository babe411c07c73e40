// Stand-in for the glasses SDK's connection to the companion app (the SDK is not available here):
// registration state, driven by the registrar delegate in store, and the permission that the
// companion app holds.
package session

import app.pipeline.ConfigurableHolder
import bluetooth.RegisterTimeout
import bluetooth.UnregisterTimeout
import device.Permission
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import registration.RegisterFailed
import registration.Registered
import registration.Registering
import registration.RegistrationError
import registration.RegistrationState
import registration.UnregisterFailed
import registration.Unregistered
import registration.Unregistering
import result.KeyResult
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
    val state: StateFlow<RegistrationState> get() = registration

    /** Runs the register and unregister timeouts (on the main thread, like the SDK's callbacks). */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var timeout: Job? = null

    /** The companion app's answer per permission; unasked permissions are denied. */
    val permissions = java.util.concurrent.ConcurrentHashMap<Permission, PermissionStatus>()

    fun setState(state: RegistrationState) {
        registration.value = state
    }

    /** Follows the registrar's state: registered while the companion app's manifest lists this app. */
    fun initialize() {
        (store as ConfigurableHolder).addStateCallback { registered -> setState(if (registered == true) Registered else Unregistered) }
    }

    /** Starts registration; a failed call, or no answer within the timeout, ends in RegisterFailed. */
    fun register() {
        synchronized(lock) {
            if (registration.value == Registered) return
            setState(Registering)
        }
        restartTimeout { RegisterTimeout(this).await() }
        (store as ConfigurableHolder).register { result -> failed(result as KeyResult, Registering, RegisterFailed(RegistrationError.FAILED_TO_REGISTER)) }
    }

    /** Starts unregistration; a failed call, or no answer within the timeout, ends in UnregisterFailed. */
    fun unregister() {
        synchronized(lock) { setState(Unregistering) }
        restartTimeout { UnregisterTimeout(this).await() }
        (store as ConfigurableHolder).unregister { result -> failed(result as KeyResult, Unregistering, UnregisterFailed(RegistrationError.FAILED_TO_UNREGISTER)) }
    }

    private fun restartTimeout(wait: suspend () -> Unit) {
        timeout?.cancel()
        timeout = scope.launch { wait() }
    }

    private fun failed(result: KeyResult, pending: RegistrationState, failure: RegistrationState) {
        if (result.success) return
        synchronized(lock) {
            if (registration.value == pending) setState(failure)
        }
    }

    fun permissionStatus(permission: Permission): Result<PermissionStatus> =
        Result.success(permissions[permission] ?: Denied)
}
