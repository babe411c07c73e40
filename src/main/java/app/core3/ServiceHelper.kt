/*
 * Uploads the stored analytics events that are still pending as one JSON batch to the configured
 * endpoint, retrying failed sends. flushPending waits a second, calls flushPendingEvents, and
 * repeats. That call asks the database for pending events and passes any non-empty list to
 * sendEventsWithRetry at attempt 1. sendEventsWithRetry POSTs the batch, runs database
 * transactions depending on the response code, and relaunches itself on scope after a failure. The
 * fields are untyped and cast where they are used: database as EventDatabaseHelper, config as
 * AuthConfig, scope as CoroutineScope. All three must be set before the first flush.
 */
package app.core3

import analytics.events.DatabaseQuery
import analytics.events.EventDatabaseHelper
import analytics.events.EventEntry
import app.dispatch.DispatchCallback
import config.AuthConfig
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URI
import java.util.Objects
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.LogConfig
import org.json.JSONArray
import org.json.JSONObject

/**
 * The SDK's analytics uploader (the other roles of this merged class stay in unbuilt/): it posts
 * the events that database holds and has not yet uploaded to config's endpoint, on [scope], and
 * marks them uploaded.
 */
class ServiceHelper {

    @JvmField
    var database: Any? = null

    @JvmField
    var config: Any? = null

    @JvmField
    var scope: Any? = null

    @JvmField
    var job: Any? = null

    /**
     * Instance entry point that delegates to the companion function. That function catches every
     * Exception, so a failed query or send never ends the loop in flushPending.
     */
    fun flushPendingEvents() = flushPendingEvents(this)

    /** Keeps uploading: every UPLOAD_INTERVAL_MS, what has been stored since. */
    suspend fun flushPending() {
        // The loop has no exit of its own; it ends only when the coroutine is cancelled while
        // suspended in delay. Each send runs synchronously inside the loop, so the gap between
        // uploads is one second plus the time the send takes.
        while (true) {
            delay(UPLOAD_INTERVAL_MS)
            flushPendingEvents()
        }
    }

    /**
     * attempt starts at 1, and a retry is launched only while attempt is below 3. The failure path
     * of attempt 1 launches attempt 2, attempt 2 launches 3, and a failing attempt 3 stops, so a
     * batch is tried at most three times. Retries are launched on scope right away, with no delay
     * between them.
     */
    internal fun sendEventsWithRetry(attempt: Int, events: List<EventEntry>) {
        // The cast sits outside the try, so a scope of the wrong type throws straight to the
        // caller and no retry is scheduled.
        val scope = this.scope as CoroutineScope
        var connection: HttpURLConnection? = null
        try {
            connection = openConnection()
            connection.requestMethod = "POST"
            connection.setRequestProperty("Content-Type", "application/json")
            connection.doOutput = true
            // Connecting and reading each time out after 30 seconds, and a timeout reaches the
            // IOException branch below.
            connection.connectTimeout = 30000
            connection.readTimeout = 30000

            val body = JSONObject()
            val outputStream = connection.outputStream
            // use closes the stream once the body is written, before the response code is read
            // below.
            outputStream.use { out ->
                val eventsArray = JSONArray()
                for (event in events) {
                    eventsArray.put(JSONObject().apply {
                        put("event_name", event.eventName)
                        put("event_data", JSONObject(event.eventData))
                    })
                }
                body.put("events", eventsArray)
                val bytes = body.toString().toByteArray(Charsets.UTF_8)
                out.write(bytes)
            }

            // Reading the response code completes the request and blocks until the server answers.
            val responseCode = connection.responseCode
            val eventStore = database as EventDatabaseHelper
            // Only 201 counts as success. Any other code, including 200, goes to the failure
            // branch and may be retried.
            if (responseCode == HttpURLConnection.HTTP_CREATED) {
                events.toString()
                LogConfig.level
                if (eventStore.runInTransaction(DispatchCallback(events, 17)) == null) {
                    Objects.toString(events)
                }
            } else {
                body.toString()
                LogConfig.level
                events.toString()
                // A 400 runs the same DispatchCallback transaction as a success and then
                // DeleteUploaded. It still falls through to the retry check below, so the same
                // batch can be sent again.
                if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                    if (eventStore.runInTransaction(DispatchCallback(events, 17)) == null) {
                        Objects.toString(events)
                    }
                    eventStore.runInTransaction(DatabaseQuery.DeleteUploaded.action)
                }
                if (attempt < 3) {
                    scope.launch { sendEventsWithRetry(attempt + 1, events) }
                }
            }
        } catch (e: IOException) {
            Objects.toString(events)
            LogConfig.level
            if (attempt < 3) {
                scope.launch { sendEventsWithRetry(attempt + 1, events) }
            }
        } finally {
            // Runs on every path, so each attempt releases its own connection; a launched retry
            // opens a fresh one through openConnection.
            connection?.disconnect()
        }
    }

    @Throws(IOException::class)
    fun openConnection(): HttpURLConnection {
        // openConnection only creates the connection object; nothing is sent until the request is
        // configured and its output stream is opened. An endpoint that is not http or https fails
        // the cast on the next line.
        val connection = URI.create((config as AuthConfig).analyticsEndpoint).toURL().openConnection()
        return connection as HttpURLConnection
    }

    companion object {
        /**
         * The wait between upload rounds in flushPending, in milliseconds.
         */
        const val UPLOAD_INTERVAL_MS = 1_000L

        @JvmStatic
        fun flushPendingEvents(helper: ServiceHelper) {
            try {
                val eventStore = helper.database as EventDatabaseHelper
                // A null result from the query is treated the same as an empty list, and in both
                // cases nothing is sent.
                var events = eventStore.runInTransaction(DatabaseQuery.QueryPending.action) as List<EventEntry>?
                if (events == null) {
                    LogConfig.level
                    events = emptyList()
                }
                if (events.isEmpty()) {
                    LogConfig.level
                    return
                }
                events.size
                LogConfig.level
                // The whole pending list goes out as one request; it is not split into smaller
                // batches.
                helper.sendEventsWithRetry(1, events)
            } catch (e: Exception) {
                e.localizedMessage
                LogConfig.level
            }
        }
    }
}
