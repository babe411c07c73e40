/*
 * Starts a camera permission request on the main dispatcher, and rejects the caller with a
 * "PENDING" error while another request's result is still stored on the session.
 */
package app.priroren

import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class CameraPermissionRequest(
    private val plugin: WearablesSession,
    private val pendingResult: MethodChannel.Result,
) {
    suspend fun request() {
        val permission = device.Permission.CAMERA
        // Checking and setting pendingResult under one lock keeps two concurrent calls from both
        // claiming the pending slot.
        plugin.lock.withLock {
            if (plugin.pendingResult == null) {
                plugin.pendingResult = pendingResult
                withContext(Dispatchers.Main) {
                    requestCameraPermission(plugin, permission)
                }
            } else {
                pendingResult.error("PENDING", "Another permission request in progress", null)
            }
        }
    }
}

private fun requestCameraPermission(session: WearablesSession, permission: device.Permission) {
    PermissionRequester(session, permission, null).invoke(null, null)
}
