/*
 * Writes one batch of analytics events to the database in a single transaction, and puts the batch
 * back into Analytics.pendingEvents when the write fails.
 */
package analytics.events

import app.dispatch.DispatchCallback
import logging.LogTags
import org.json.JSONArray

internal class EventFlushJob(private val events: JSONArray) {
    suspend fun flush() {
        try {
            val dbHelper = requireNotNull(Analytics.dbHelper)
            // A null result from runInTransaction, which it returns on database errors, counts as
            // failure and becomes -1.
            val result = dbHelper.runInTransaction(DispatchCallback(events, 18)) as Long? ?: run {
                LogTags.logLevel
                -1L
            }

            if (result != -1L) {
                LogTags.logLevel
            } else {
                LogTags.logLevel
                synchronized(Analytics.lock) {
                    for (i in 0 until events.length()) {
                        val event = events.getJSONObject(i)
                        Analytics.pendingEvents.add(event)
                    }
                    Analytics.pendingCount.set(Analytics.pendingEvents.size)
                }
            }
        } catch (e: Exception) {
            e.localizedMessage
            LogTags.logLevel
            // Any thrown exception, including a missing dbHelper or a non-Long result, also
            // re-queues the batch. Re-queued events go after any added meanwhile.
            synchronized(Analytics.lock) {
                for (i in 0 until events.length()) {
                    val event = events.getJSONObject(i)
                    Analytics.pendingEvents.add(event)
                }
                Analytics.pendingCount.set(Analytics.pendingEvents.size)
            }
        }
    }
}
