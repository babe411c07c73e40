/*
 * Owns the SQLite database for stored analytics events: a single events table in which uploaded
 * defaults to 0, and a helper that runs actions in one transaction. Any schema version change
 * drops and recreates the table, losing stored events.
 */
package analytics.events

import android.content.Context
import android.database.sqlite.SQLiteConstraintException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteDatabaseLockedException
import android.database.sqlite.SQLiteFullException
import android.database.sqlite.SQLiteOpenHelper
import logging.LogTags

class EventDatabaseHelper(
    context: Context,
    name: String?,
    factory: SQLiteDatabase.CursorFactory?,
    version: Int,
) : SQLiteOpenHelper(context, name, factory, version) {

    @Synchronized
    fun runInTransaction(dbAction: (SQLiteDatabase) -> Any?): Any? {
        try {
            writableDatabase.apply {
                beginTransaction()
                return try {
                    // Only a normal return marks the transaction successful. On any exception,
                    // endTransaction rolls it back.
                    dbAction(this).also { setTransactionSuccessful() }
                } catch (e: SQLiteFullException) {
                    e.message
                    LogTags.logLevel
                    // Full-disk and constraint errors return null, which EventFlushJob treats as a
                    // failed write.
                    null
                } catch (e: SQLiteConstraintException) {
                    e.message
                    LogTags.logLevel
                    null
                } finally {
                    endTransaction()
                }
            }
        } catch (e: IllegalStateException) {
            // Failures opening the database also return null. Other exceptions propagate to the
            // caller.
            e.message
            LogTags.logLevel
            return null
        } catch (e: SQLiteDatabaseLockedException) {
            e.message
            LogTags.logLevel
            return null
        }
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            """
      CREATE TABLE `events` (
          _id INTEGER PRIMARY KEY AUTOINCREMENT,
          event_name TEXT NOT NULL,
          event_data TEXT NOT NULL,
          uploaded INTEGER DEFAULT 0
      )
      """,
        )
        LogTags.logLevel
    }

    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS `events`")
        onCreate(db)
        LogTags.logLevel
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS `events`")
        onCreate(db)
        LogTags.logLevel
    }
}
