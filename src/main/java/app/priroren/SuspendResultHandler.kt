package app.priroren

import app.stream.StreamController
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private class SuspendResultHandler(
    private val source: StreamController,
    private val manager: WearablesSession,
    private val result: MethodChannel.Result,
) {
    /**
     * On failure the message comes from error.a() first, then the cause's message, then
     * error.toString().
     */
    suspend fun run() {
        try {
            val registration = source.awaitSession()
            val sdkResult = registration.d.exceptionOrNull()

            if (sdkResult != null) {
                @Suppress("UNCHECKED_CAST")
                val typedResult = sdkResult as ga.b_2
                val error = typedResult.a() as Q9.d_2
                val cause = typedResult.cause
                val message = error.a() ?: cause?.message ?: error.toString()
                // MethodChannel.Result must be answered on the main thread.
                withContext(Dispatchers.Main) {
                    replyError(
                        result,
                        message,
                    )
                }
                return
            }

        } catch (e: Exception) {
            // Any exception, including one from awaitSession, is reported as an exception reply.
            withContext(Dispatchers.Main) { replyException(result, e) }
        }
    }
}
