/*
 * Holds the app private key in a lazily created holder and persists it to preferences as Base64;
 * setting and saving both run under one companion lock shared by every instance.
 */
package app.input

import android.content.SharedPreferences
import android.util.Base64
import app.storage.RecordStoreProvider
import app.dispatch.TrustTask
import com.facebook.wearable.airshield.security.PrivateKey

class AppRecordStore(
    val prefs: SharedPreferences
) {
    val privateKeyHolder = lazy(TrustTask(this, 2))

    fun setPrivateKey(privateKey: PrivateKey) {
        synchronized(lock) {
            (privateKeyHolder.value as PrivateKeyHolder).privateKey = privateKey
            save()
        }
    }

    fun save() {
        synchronized(lock) {
            val editor = prefs.edit()
            val privateKey = (privateKeyHolder.value as PrivateKeyHolder).privateKey
            // A null key writes null, which SharedPreferences treats as removing the entry;
            // apply() updates the in-memory values at once and writes to disk later.
            val serialized = if (privateKey != null) Base64.encodeToString(privateKey.serialize(), Base64.NO_WRAP) else null
            editor.putString("acdc-app-private-key", serialized).apply()
        }
    }

    companion object {
        var instance: AppRecordStore? = null
        var legacyInstance: AppRecordStore? = null
        val factory = RecordStoreProvider(5)
        val lock = Object()
    }
}
