// Stand-in for the glasses SDK's generic telemetry event (the SDK is not available here).
package tracking

import analytics.events.EventPayload

/** An event whose data is a prepared string; [kind] is the event's variant. */
class AnalyticsEvent(val kind: Int) : EventPayload {
    var eventData: String? = null

    override fun name() = "sdk_event_$kind"

    override fun payload(): Any = mapOf("event_data" to eventData)
}
