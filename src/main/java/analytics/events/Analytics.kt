/*
 * Queues analytics events in memory and hands them off for storage in batches. trackEvent turns
 * each event into JSON and appends it under lock. On the fourth pending event it calls
 * flushPending, which snapshots and clears the queue and launches an EventFlushJob on scope.
 * pendingCount mirrors the queue size and is reset or restored wherever the queue changes.
 */
package analytics.events

import com.google.gson.Gson
import config.AuthConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import logging.LogTags
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

object Analytics {
    val gson = Gson()

    @Volatile
    var enabled = false

    @Volatile
    var config: AuthConfig? = null
    var dbHelper: EventDatabaseHelper? = null

    @Volatile
    var scope: CoroutineScope? = null

    val lock = Any()
    val pendingCount = AtomicInteger(0)
    val pendingEvents = mutableListOf<JSONObject>()

    @Throws(JSONException::class)
    fun buildEventJson(event: EventPayload): JSONObject {
        // The result has event_name at top level and event_data holding the payload fields plus
        // the metadata added below. A metadata key overwrites a payload field with the same name.
        val element = gson.toJsonTree(event.payload())
        val eventData = JSONObject(element.toString())
        // Throws IllegalArgumentException when config is null, which the general catch in
        // trackEvent absorbs.
        val authConfig = requireNotNull(config)

        val uuid = UUID.randomUUID().toString()
        val timestamp = System.currentTimeMillis()

        val payload = JSONObject()
        payload.put("event_name", event.name())
        eventData.put("event_request_uuid", uuid)
        eventData.put("event_request_time", timestamp)
        eventData.put("third_party_app_session_uuid", authConfig.sessionUuid)
        eventData.put("third_party_app_session_start_time", authConfig.sessionStartTime)
        eventData.put("third_party_wdc_application_id", authConfig.applicationId)
        eventData.put("third_party_app_bundle_id", authConfig.bundleId)
        eventData.put("third_party_app_bundle_version", authConfig.bundleVersion)
        eventData.put("third_party_app_public_key_sha", authConfig.publicKeySha ?: "")
        eventData.put("mwsdk_version", authConfig.mwsdkVersion)
        eventData.put("device_os", authConfig.deviceOs)
        eventData.put("device_model", authConfig.deviceModel)
        eventData.put("device_os_version", authConfig.deviceOsVersion)

        payload.put("event_data", eventData)
        return payload
    }

    fun flushPending() {
        // When enabled is true, a null config throws here rather than returning.
        if (!enabled || !requireNotNull(config).sdkEnabled) return

        val pendingSnapshot: JSONArray
        synchronized(lock) {
            if (pendingEvents.isEmpty()) return
            // Copied and cleared under lock, so events added after this point form the next batch.
            pendingSnapshot = JSONArray(pendingEvents)
            pendingEvents.clear()
            pendingCount.set(0)
        }

        requireNotNull(scope).launch {
            EventFlushJob(pendingSnapshot).flush()
        }
    }

    fun trackEvent(event: EventPayload) {
        if (!enabled || !requireNotNull(config).sdkEnabled) return

        synchronized(lock) {
            try {
                val payload = buildEventJson(event)
                pendingEvents.add(payload)
                val count = pendingCount.incrementAndGet()
                if (count >= 4) {
                    // Called while lock is held. JVM monitors are reentrant, so the synchronized
                    // block in flushPending does not deadlock.
                    flushPending()
                }
            } catch (e: JSONException) {
                e.localizedMessage
                LogTags.logLevel
            } catch (e: Exception) {
                e.localizedMessage
                LogTags.logLevel
            }
        }
    }
}
