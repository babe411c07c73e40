package app.dispatch

import android.util.Base64
import app.input.AppRecordStore
import app.input.DeviceRecordStore
import app.input.PrivateKeyHolder
import app.input.StringMapTypeToken
import com.facebook.wearable.airshield.security.PrivateKey
import com.google.gson.Gson

/**
 * Lazy initialiser of a record store's contents, picked by [kind]: 2 reads the app store's private
 * key into a PrivateKeyHolder, 3 the device store's uuid map.
 */
class TrustTask(val target: Any?, val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        2 -> {
            val stored = (target as AppRecordStore).prefs.getString("acdc-app-private-key", null)
            PrivateKeyHolder().apply {
                privateKey = stored?.let { PrivateKey.deserialize(Base64.decode(it, Base64.NO_WRAP)) }
            }
        }
        3 -> {
            val stored = (target as DeviceRecordStore).prefs.getString("acdc-device-uuid-map", null)
            stored?.let { Gson().fromJson<Map<String?, String?>>(it, StringMapTypeToken().type) } ?: emptyMap<String?, String?>()
        }
        else -> throw IllegalArgumentException("kind $kind")
    }
}
