// Stand-in for the glasses SDK's status types (the SDK is not available here): called members only.
package status

/** The answer to a permission check or request. */
sealed class PermissionStatus
object Granted : PermissionStatus()
object Denied : PermissionStatus()

/** State of the device session that a stream runs in. */
enum class RunState { STOPPED, RUNNING, PAUSED }
