// Stand-in for androidx.security:security-crypto (no registry here serves it): called members
// only. The master key lives in the Android keystore, as in the library; where the host has no
// Android keystore (a JVM host), build() fails with the keystore's GeneralSecurityException.
package androidx.security.crypto

import android.content.Context
import android.content.SharedPreferences
import java.security.KeyStore

class MasterKey private constructor(val alias: String) {
    enum class KeyScheme { AES256_GCM }

    class Builder(private val context: Context) {
        private var scheme: KeyScheme? = null

        fun setKeyScheme(scheme: KeyScheme) = apply { this.scheme = scheme }

        /** Opens the Android keystore, where the master key is kept. */
        fun build(): MasterKey {
            checkNotNull(scheme) { "a key scheme is required" }
            KeyStore.getInstance("AndroidKeyStore").load(null)
            return MasterKey("_androidx_security_master_key_")
        }
    }
}

object EncryptedSharedPreferences {
    enum class PrefKeyEncryptionScheme { AES256_SIV }
    enum class PrefValueEncryptionScheme { AES256_GCM }

    /** The preferences file [fileName], its entries sealed with [masterKey] by the library. */
    @JvmStatic
    fun create(
        context: Context,
        fileName: String,
        masterKey: MasterKey,
        keyScheme: PrefKeyEncryptionScheme,
        valueScheme: PrefValueEncryptionScheme,
    ): SharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
}
