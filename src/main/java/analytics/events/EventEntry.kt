/*
 * Holds one row of the events table as read by DatabaseQuery.QueryPending.
 */
package analytics.events

internal data class EventEntry(
    val id: Long,
    val uploaded: Long,
    val eventName: String,
    val eventData: String,
) {
    /**
     * Covers the same four fields as the generated equals, so equal entries hash alike.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + eventName.hashCode()
        result = 31 * result + eventData.hashCode()
        result = 31 * result + uploaded.hashCode()
        return result
    }

    override fun toString(): String =
        "AnalyticsEventEntry(_id=$id, eventName=$eventName, eventData=$eventData, uploaded=$uploaded)"
}
