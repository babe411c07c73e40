package analytics.events

/** An event that Analytics can track: its name and the object whose fields become its data. */
interface EventPayload {
    fun name(): String
    fun payload(): Any
}
