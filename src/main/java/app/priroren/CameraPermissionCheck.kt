package app.priroren

import io.flutter.plugin.common.MethodChannel

private class CameraPermissionCheck(
    private val manager: WearablesSession,
    private val result: MethodChannel.Result,
) {
    /**
     * Success replies with the permission status. Failure replies with error.d.
     */
    suspend fun run() {
        try {
            val permissionResult =
                R9.c_2.a(
                    ga.j_2.CAMERA,
                )
            val sdkResult = permissionResult.d.exceptionOrNull()
            if (sdkResult == null) {
                val status = permissionResult.d.getOrNull() as ga.n_2
                // Replies are posted to the main looper because MethodChannel.Result must be
                // answered on the main thread.
                manager.mainHandler.post { replyPermissionStatus(result, manager, status) }
            } else {
                @Suppress("UNCHECKED_CAST")
                val typedResult = sdkResult as ga.b_2
                val error = typedResult.a() as ga.k
                manager.mainHandler.post {
                    replyError(
                        result,
                        error.d
                    )
                }
            }
        } catch (e: Exception) {
            manager.mainHandler.post { replyException(result, e) }
        }
    }
}
