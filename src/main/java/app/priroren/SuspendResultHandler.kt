package app.priroren

import app.stream.StreamController
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SuspendResultHandler(
    private val source: StreamController,
    private val manager: WearablesSession,
    private val result: MethodChannel.Result,
) {
    /**
     * On success the reply carries the photo's bytes. On failure the message comes from the error's message first, then the cause's message, then
     * error.toString().
     */
    suspend fun run() {
        try {
            val captureResult = source.capturePhoto()
            val sdkResult = captureResult.exceptionOrNull()

            if (sdkResult != null) {
                val typedResult = sdkResult as core.StreamingException
                val error = typedResult.error as model.StreamError
                val cause = typedResult.cause
                val message = error.message ?: cause?.message ?: error.toString()
                // MethodChannel.Result must be answered on the main thread.
                withContext(Dispatchers.Main) {
                    replyError(
                        result,
                        message,
                    )
                }
                return
            }
            val photo = captureResult.getOrNull() as ByteArray
            withContext(Dispatchers.Main) { result.success(photo) }

        } catch (e: Exception) {
            // Any exception, including one from capturePhoto, is reported as an exception reply.
            withContext(Dispatchers.Main) { replyException(result, e) }
        }
    }
}

private fun replyError(result: MethodChannel.Result, message: String) {
    CaptureFailedReplier(result, message, null).invoke(null, null)
}

private fun replyException(result: MethodChannel.Result, e: Exception) {
    CaptureErrorReplier(result, e, null).invoke(null, null)
}
