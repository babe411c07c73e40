package app.input

import android.content.SharedPreferences
import android.util.Base64
import com.facebook.wearable.airshield.security.PublicKey
import com.facebook.wearable.manifest.Manifest
import link.lease.NamedLease

/**
 * The companion app's manifest and the authority key that signed it, kept in prefs. Subscribers
 * hear of each write and clear, and once at subscription; they are called outside the lock.
 */
class ManifestStore(val prefs: SharedPreferences) {
    val subscribers = LinkedHashSet<(Any?) -> Unit>()
    private var record = PublicKeyRecord().apply {
        manifestBytes = prefs.getString(FILE, null)?.let { Base64.decode(it, Base64.NO_WRAP) }
        publicKey = prefs.getString(AUTHORITY, null)?.let { PublicKey.deserialize(Base64.decode(it, Base64.NO_WRAP)) }
    }

    fun currentRecord(): PublicKeyRecord = synchronized(lock) { record }

    /** Stores [bytes], a manifest, with the authority key that signed it. */
    fun write(bytes: ByteArray) = update(PublicKeyRecord().apply { manifestBytes = bytes; publicKey = Manifest.authorityOf(bytes) })

    fun clear() = update(PublicKeyRecord())

    fun subscribe(onChanged: (Any?) -> Unit): NamedLease {
        val current = synchronized(lock) {
            subscribers.add(onChanged)
            record
        }
        onChanged(current)
        return NamedLease("manifestSubscription", DeferredTask(this, onChanged))
    }

    private fun update(next: PublicKeyRecord) {
        val targets = synchronized(lock) {
            record = next
            prefs.edit()
                .putString(FILE, next.manifestBytes?.let { Base64.encodeToString(it, Base64.NO_WRAP) })
                .putString(AUTHORITY, next.publicKey?.let { Base64.encodeToString(it.serialize(), Base64.NO_WRAP) })
                .apply()
            subscribers.toList()
        }
        targets.forEach { it(next) }
    }

    companion object {
        private const val FILE = "acdc-constellation-manifest-file"
        private const val AUTHORITY = "acdc-constellation-manifest-authority-public-key"
        var instance: ManifestStore? = null
        val lock = Object()
    }
}
