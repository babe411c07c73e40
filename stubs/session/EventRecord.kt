// Stand-in for the glasses SDK's stream-session telemetry event (the SDK is not available here).
package session

import analytics.events.EventPayload
import events.SessionEvent

/** A stream-session event: what happened, in which session, on which device. */
class EventRecord(val kind: Int, val sampled: Boolean) : EventPayload {
    var eventType: SessionEvent? = null
    var sessionId: String? = null
    var deviceName: String? = null

    override fun name() = "sdk_stream_session"

    override fun payload(): Any =
        mapOf("event_type" to eventType?.name, "session_id" to sessionId, "device_name" to deviceName)
}
