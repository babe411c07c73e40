// Stand-in for the glasses SDK's link types (the radio link is not available here): called members only.
package link

import java.util.UUID

/** Who a linked device is. */
class DeviceIdentity(val name: String, val id: UUID, val rawId: ByteArray)

/** A hold on a device resource, released by [dispose]. */
interface DeviceLease {
    fun dispose()
}

enum class LeaseState { ACTIVE, RELEASED }

/** Link status. */
enum class LinkStatus { UNKNOWN, DISCONNECTED, CONNECTING, DISCONNECTING, LOW, MEDIUM, HIGH }

enum class Severity { NORMAL, WARNING, ERROR }

data class StatusInfo(val statusCode: Int, val message: String, val severity: Severity)
