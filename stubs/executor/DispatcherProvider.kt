// Stand-in for the glasses SDK's dispatcher provider (the SDK is not available here).
package executor

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

object DispatcherProvider {
    /** The dispatcher for blocking IPC work. */
    fun create(): CoroutineDispatcher = Dispatchers.IO
}
