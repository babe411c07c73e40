/*
 * Checks the camera permission through the SDK registry and replies on the Flutter method channel.
 * The check may run on any thread, but every reply is posted to the session's main-thread handler.
 * A successful check replies with the permission status. A failed one is read as a streaming
 * exception that carries a permission error, and the reply uses that error's description. Any
 * thrown exception, including a failed cast, becomes an exception reply instead.
 */
package app.priroren

import app.player.tasks.PlayerTask
import io.flutter.plugin.common.MethodChannel

class CameraPermissionCheck(
    private val manager: WearablesSession,
    private val result: MethodChannel.Result,
) {
    /**
     * Success replies with the permission status. Failure replies with the error's description.
     */
    suspend fun run() {
        try {
            val permissionResult =
                sdk.SdkRegistry.checkPermission(
                    device.Permission.CAMERA,
                )
            val sdkResult = permissionResult.exceptionOrNull()
            if (sdkResult == null) {
                val status = permissionResult.getOrNull() as status.PermissionStatus
                manager.mainHandler.post { replyPermissionStatus(result, manager, status) }
            } else {
                // Both casts assume this exact failure shape. A different type throws
                // ClassCastException, and the outer catch then turns it into an exception reply.
                val typedResult = sdkResult as core.StreamingException
                val error = typedResult.error as core.PermissionError
                manager.mainHandler.post {
                    replyError(
                        result,
                        error.description
                    )
                }
            }
        } catch (e: Exception) {
            manager.mainHandler.post { replyException(result, e) }
        }
    }
}

private fun replyPermissionStatus(result: MethodChannel.Result, session: WearablesSession, status: status.PermissionStatus) =
    PlayerTask(result, session, status).run()

private fun replyError(result: MethodChannel.Result, message: String) = PlayerTask(7, result, message).run()

private fun replyException(result: MethodChannel.Result, e: Exception) = PlayerTask(8, result, e).run()
