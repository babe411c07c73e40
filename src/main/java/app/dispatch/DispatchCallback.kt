/*
 * Performs one of three actions on its argument, picked by the kind fixed at construction: kind 17
 * marks listed event rows uploaded, kind 18 inserts event rows from a JSON array, kind 19 closes a
 * channel, and any other kind throws.
 */
package app.dispatch

import analytics.events.DatabaseQuery
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.facebook.wearable.datax.LocalChannel
import java.util.ArrayList
import org.json.JSONArray


// Single-argument callback whose work is picked by [kind].
class DispatchCallback(val target: Any?, val kind: Int) : (Any?) -> Any? {

    override fun invoke(arg: Any?): Any? = when (kind) {
        17 -> {
            val db = arg as SQLiteDatabase
            val cv = ContentValues().apply {
                put("uploaded", 1)
            }
            // Each list element is mapped through DatabaseQuery.EntryId.action and joined with
            // commas, so two ids mapped to "3" and "7" give "_id IN (3,7)".
            db.update(
                "events",
                cv,
                "_id IN (${(target as List<*>).joinToString(",", transform = { DatabaseQuery.EntryId.action(it) as String })})",
                null
            )
        }

        18 -> {
            val db = arg as SQLiteDatabase
            val cvs = ArrayList<ContentValues>()
            val events = target as JSONArray
            for (i in 0 until events.length()) {
                val event = events.getJSONObject(i)
                cvs.add(
                    ContentValues().apply {
                        put("event_name", event.getString("event_name"))
                        put("event_data", event.getString("event_data"))
                    }
                )
            }
            for (cv in cvs) {
                // A row that clashes on a unique key is replaced rather than rejected.
                db.insertWithOnConflict("events", null, cv, SQLiteDatabase.CONFLICT_REPLACE)
            }
            cvs.size.toLong()
        }

        19 -> {
            (target as LocalChannel).close()
            Unit
        }

        else -> throw IllegalArgumentException("kind $kind")
    }
}
