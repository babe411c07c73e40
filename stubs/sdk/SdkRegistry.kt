// Stand-in for the glasses SDK's entry point (the SDK is not available here): it hands out the
// components that AndroidUtils.initComponents builds.
package sdk

import components.Components
import core.SdkErrorCode
import core.SdkException
import device.Permission
import status.PermissionStatus

object SdkRegistry {
    /** Null until the SDK is initialised. */
    @JvmStatic
    @Volatile
    var components: Components? = null

    /** Asks the companion app for [permission]'s status. */
    suspend fun checkPermission(permission: Permission): Result<PermissionStatus> {
        val sdk = components ?: throw SdkException(SdkErrorCode.NOT_INITIALIZED)
        return sdk.connectionManager.permissionStatus(permission)
    }
}
