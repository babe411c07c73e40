/*
 * Wraps a preferences object and keeps an instance slot, a lock and a RecordStoreProvider in its
 * companion, shared across all instances.
 */
package app.input

import android.content.SharedPreferences
import app.storage.RecordStoreProvider
import app.dispatch.TrustTask

class DeviceRecordStore(
    val prefs: SharedPreferences
) {
    init {
        // The lazy holder is created but not retained
        lazy(TrustTask(this, 3))
    }

    companion object {
        var instance: DeviceRecordStore? = null
        val factory = RecordStoreProvider(6)
        val lock = Object()
    }
}
