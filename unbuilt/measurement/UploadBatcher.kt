/*
 * The fields are untyped, and their meaning depends on which method uses them. For addEvent,
 * target is a MeasurementEngine, batchSize and scheduler are parallel lists of events and their
 * longs, and amount is the running total of event k() values. For schedule and cancel, target is a
 * map from RunToken to its posted runnable, batchSize is the lock, timestamps holds the
 * HandlerHolder, and amount is the post delay. clearState instead treats target as a
 * PreferenceStore and three of the fields as preference key names.
 */
package measurement

import android.os.Handler
import com.google.android.gms.common.internal.Preconditions
import tasks.TokenTask
import threading.HandlerHolder
import tokens.RunToken
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Objects

class UploadBatcher {
    @JvmField
    var amount: Long = 0

    @JvmField
    var timestamps: Any? = null

    @JvmField
    var scheduler: Any? = null

    @JvmField
    var batchSize: Any? = null

    @JvmField
    var target: Any? = null

    constructor(engine: MeasurementEngine) {
        Objects.requireNonNull(engine)
        this.target = engine
    }

    constructor()

    /**
     * The runnable is taken out of the map under the lock and then removed from the handler. A
     * token with no stored runnable leaves the handler untouched.
     */
    fun cancel(token: RunToken) {
        val remove: Runnable? = synchronized(batchSize!!) {
            val runnable = target as LinkedHashMap<RunToken, Runnable>
            runnable.remove(token)
        }
        if (remove != null) {
            val handler = timestamps as HandlerHolder
            val handler2 = handler.handler as Handler

            handler2.removeCallbacks(remove)
        }
    }

    /**
     * The task is stored in the map before it is posted, so a cancel that follows immediately can
     * find it. The delay is amount, in milliseconds.
     */
    fun schedule(token: RunToken) {
        val task = TokenTask(8, this, token)
        synchronized(batchSize!!) {
            (target as LinkedHashMap<RunToken, Runnable>).put(token, task)
        }
        val holder = timestamps as HandlerHolder
        val delay = amount
        (holder.handler as Handler).postDelayed(task, delay)
    }

    /**
     * Adds the event to the current batch if it falls into the same hour and stays within the
     * size limit; returns true while the batch still has room for more events.
     */
    fun addEvent(l: Long, g1_: com.google.android.gms.internal.measurement.g1_2): Boolean {
        Preconditions.checkNotNull(g1_)
        // The two lists are created on first use and grow together, one entry per accepted event.
        if (batchSize == null) {
            batchSize = ArrayList<Any?>()
        }
        if (scheduler == null) {
            scheduler = ArrayList<Any?>()
        }
        val list = batchSize as ArrayList<com.google.android.gms.internal.measurement.g1_2>
        val list2 = scheduler as ArrayList<Long>
        // Only events in the same whole hour as the first event are accepted, assuming u() is
        // epoch milliseconds. For example, 3,600,000 and 7,199,999 both fall in hour 1, but
        // 7,200,000 falls in hour 2 and is refused.
        if (!list.isEmpty() && list[0].u() / 1000 / 60 / 60 != g1_.u() / 1000 / 60 / 60) {
            return false
        }
        // l2 is the total the batch would have with this event. amount changes only once every
        // check passes.
        val l2 = amount + g1_.k()
        val engine = target as MeasurementEngine
        // With the flag enabled, an empty batch takes its first event whatever its size. Otherwise
        // the event is refused when l2 reaches the limit. For example, with a limit of 1000,
        // amount 900 and k() 100, 1000 >= 1000 refuses it. A negative limit is clamped to 0.
        if (engine.getConfig().isEnabled(null, Flags.FIRST_EVENT_SIZE_EXEMPT)) {
            if (!list.isEmpty()) {
                engine.getConfig()
                val max = Math.max(0, Flags.MAX_BATCH_BYTES.get(null) as Int)
                if (l2 >= max) {
                    return false
                }
            }
        } else {
            engine.getConfig()
            val max2 = Math.max(0, Flags.MAX_BATCH_BYTES.get(null) as Int)
            if (l2 >= max2) {
                return false
            }
        }
        amount = l2
        list.add(g1_)
        list2.add(l)
        val size = list.size
        engine.getConfig()
        // The event limit is at least 1. An event that fills the batch is still added but returns
        // false. With a limit of 3, the third event is stored and false is returned.
        val max3 = Math.max(1, Flags.MAX_BATCH_EVENTS.get(null) as Int)
        if (size < max3) {
            return true
        }
        return false
    }

    /**
     * prepare runs before the host clock and preferences are read. The keys named by scheduler and
     * batchSize are removed, and the current time is written under the timestamps key. apply
     * writes asynchronously.
     */
    fun clearState() {
        val store = target as PreferenceStore
        store.prepare()
        val currentTimeMillis = (store.host as MeasurementService).clock.currentTimeMillis()
        val edit = store.getPreferences().edit()
        edit.remove(scheduler as String?)
        edit.remove(batchSize as String?)
        edit.putLong(timestamps as String?, currentTimeMillis)
        edit.apply()
    }
}
