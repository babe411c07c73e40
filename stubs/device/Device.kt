// Stand-in for the glasses SDK's device types (the SDK is not available here): called members only.
package device

import java.util.UUID

/** Identifies one pair of glasses; [id] is what the plugin sends to Dart. */
data class DeviceIdentifier(@JvmField val id: String) {
    constructor(uuid: UUID) : this(uuid.toString())
}

/** Permissions that the glasses' companion app holds for this app. */
enum class Permission { CAMERA }

/** Whether a device's build is new enough for this SDK. */
enum class CompatibilityResult { UNDEFINED, COMPATIBLE, DEVICE_UPDATE_REQUIRED }

/** Link status of a device as the SDK reports it. */
enum class ConnectionStatus { DISCONNECTED, CONNECTING, CONNECTED }

/** What the SDK knows of one device: its display name, build compatibility, link, model and SoC build. */
data class DeviceInfo(
    @JvmField val name: String,
    @JvmField val compatibility: CompatibilityResult = CompatibilityResult.UNDEFINED,
    @JvmField val connection: ConnectionStatus = ConnectionStatus.DISCONNECTED,
    @JvmField val model: DeviceModel = DeviceModel.RAYBAN_META,
    @JvmField val socBuild: String? = null,
)

/** Why asking a device for its SoC build failed. */
enum class PeerBuildInfoError { CONNECTION_NOT_AVAILABLE, PROTOCOL_ERROR, INVALID_RESPONSE, FIRMWARE_REQUEST_FAILED, TIMEOUT }

/** Glasses models. */
enum class DeviceModel { RAYBAN_META, META_RAYBAN_DISPLAY, OAKLEY_META_VANGUARD }
