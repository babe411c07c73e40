/*
 * Runs ReloadBlock on the IO dispatcher, suspending until its result comes back to the caller.
 */
package app.input

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ReloadTask(private val appContext: Context) {

    suspend fun run(): Any? {
        return withContext(Dispatchers.IO) { ReloadBlock(appContext).run() }
    }
}
