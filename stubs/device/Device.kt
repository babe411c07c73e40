// Stand-in for the glasses SDK's device types (the SDK is not available here): called members only.
package device

/** Identifies one pair of glasses; [id] is what the plugin sends to Dart. */
data class DeviceIdentifier(@JvmField val id: String)

/** Permissions that the glasses' companion app holds for this app. */
enum class Permission { CAMERA }

/** Whether a device's build is new enough for this SDK. */
enum class CompatibilityResult { UNDEFINED, COMPATIBLE, DEVICE_UPDATE_REQUIRED }

/** What the SDK knows of one device: its display name and build compatibility. */
data class DeviceInfo(@JvmField val name: String, @JvmField val compatibility: CompatibilityResult)

/** Registration of this app with the glasses' companion app. */
sealed class RegistrationState
object Unavailable : RegistrationState()
object Unregistered : RegistrationState()
object Registering : RegistrationState()
object Registered : RegistrationState()
object Unregistering : RegistrationState()
/** Registration or unregistration ended in a failure (bind failure or timeout). */
data class RegistrationFailed(val reason: String) : RegistrationState()

/** The address under which a device host is known. */
data class DeviceKey(val id: String)

/** Glasses models. */
enum class DeviceModel { RAYBAN_META, META_RAYBAN_DISPLAY, OAKLEY_META_VANGUARD }
