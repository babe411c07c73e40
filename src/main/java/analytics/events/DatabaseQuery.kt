/*
 * Names database and event operations as enum entries, each holding an untyped action that casts
 * its argument and throws ClassCastException on the wrong type.
 */
package analytics.events

import android.database.sqlite.SQLiteDatabase
import tracking.AnalyticsEvent

enum class DatabaseQuery(val action: (Any?) -> Any?) {
    /**
     * Reads at most 100 rows not yet uploaded, oldest _id first, into EventEntry objects. use
     * closes the cursor even on failure.
     */
    QueryPending(action = {
        val db = it as SQLiteDatabase
        db.query(
            "events",
            arrayOf("_id", "event_name", "event_data", "uploaded"),
            "uploaded = 0",
            null,
            null,
            null,
            "_id ASC",
            "100",
        ).use { cursor ->
            val list = mutableListOf<EventEntry>()

            val idIdx = cursor.getColumnIndex("_id")
            val nameIdx = cursor.getColumnIndex("event_name")
            val dataIdx = cursor.getColumnIndex("event_data")
            val uploadedIdx = cursor.getColumnIndex("uploaded")

            while (cursor.moveToNext()) {
                val id = cursor.getLong(idIdx)
                val eventName = cursor.getString(nameIdx)
                val eventData = cursor.getString(dataIdx)
                val uploaded = cursor.getLong(uploadedIdx)

                val event = EventEntry(
                    id = id,
                    uploaded = uploaded,
                    eventName = eventName,
                    eventData = eventData,
                )
                list.add(event)
            }

            list
        }
    }),
    /**
     * Wraps the string in an AnalyticsEvent and queues it through Analytics.trackEvent. The action
     * returns Unit.
     */
    TrackEventData(action = { eventData ->
        eventData as String
        val event = AnalyticsEvent(5)
        event.eventData = eventData
        Analytics.trackEvent(event)
    }),
    /**
     * Returns the number of deleted rows, which are those marked uploaded = 1.
     */
    DeleteUploaded(action = { database ->
        database as SQLiteDatabase
        database.delete("events", "uploaded = 1", null)
    }),
    /**
     * Returns the entry id as text, so 42 becomes "42".
     */
    EntryId(action = { entry ->
        entry as EventEntry
        entry.id.toString()
    }),
}
