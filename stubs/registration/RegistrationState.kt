// Stand-in for the glasses SDK's registration states (the SDK is not available here): the state
// of this app's registration with the glasses' companion app.
package registration

sealed class RegistrationState
object Unavailable : RegistrationState()
object Unregistered : RegistrationState()
object Registering : RegistrationState()
object Registered : RegistrationState()
object Unregistering : RegistrationState()
/** Registration failed: the bind failed or no answer came in time. */
data class RegisterFailed(val error: RegistrationError) : RegistrationState()
/** Unregistration failed: the bind failed or no answer came in time. */
data class UnregisterFailed(val error: RegistrationError) : RegistrationState()

enum class RegistrationError { FAILED_TO_REGISTER, FAILED_TO_UNREGISTER }
