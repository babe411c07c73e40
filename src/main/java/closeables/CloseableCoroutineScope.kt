/*
 * Makes a coroutine scope closeable: close cancels the Job in its context and so every coroutine
 * launched there, and does nothing if the context has no Job.
 */
package closeables

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

/**
 * A [CoroutineScope] that is cancelled when it is closed.
 */
class CloseableCoroutineScope(
    override val coroutineContext: CoroutineContext,
) : AutoCloseable, CoroutineScope {
    override fun close() {
        coroutineContext.cancel()
    }
}
