/*
 * Keeps a nullable registration flag and serves a public key. setRegistered updates the flag under
 * lock and notifies callbacks only when it changes to a known value. getPublicKey loads or creates
 * a private key, writes it to both record stores and derives the public key, which getPublicKeyHex
 * renders as lowercase hex.
 */
package acdc

import android.content.Context
import app.input.KeyRepository
import com.facebook.wearable.airshield.security.PrivateKey
import com.facebook.wearable.airshield.security.PublicKey
import connection.ServiceBinder
import executor.DispatcherProvider
import kotlinx.coroutines.CoroutineScope
import link.lease.NamedLease

/**
 * Tracks the secure registrar's registration state and provides its public key.
 */
class AcdcSecureRegistrar(
  context: Context,
  internal val store: KeyRepository,
  internal val scope: CoroutineScope
) {
  internal val lock = Any()
  internal var keyListener: NamedLease? = null
  /**
   * Null means the state is unknown, which is also the starting value.
   */
  internal var registered: Boolean? = null

  internal val serviceConfig = ServiceBinder().apply {
    tag = "ACDC: ACDCSecureRegistrarDelegate"
    this.context = context
    servicePackages = listOf("com.facebook.stella", "com.facebook.stella_debug", "com.facebook.connest_debug")
    onServiceConnected = AsInterfaceFunction
    dispatcher = DispatcherProvider.create()
  }

  internal val callbacks = mutableListOf<(Boolean) -> Unit>()

  fun setRegistered(registered: Boolean?) {
    synchronized(lock) {
      // Setting the current value again does nothing, so callbacks fire once per change.
      if (this.registered != registered) {
        this.registered = registered
        // Listeners are only told about a known state
        if (registered != null) {
          callbacks.forEach { callback -> callback.invoke(registered) }
        }
      }
    }
  }

  fun getPublicKey(): PublicKey {
    val privateKey = store.getPrivateKey() ?: PrivateKey().also { PrivateKey.a(it) }
    // This runs on every call, even when the key was loaded, so both stores end up holding the
    // same key.
    synchronized(KeyRepository.lock) {
      store.appRecordStore.setPrivateKey(privateKey)
      store.legacyAppRecordStore.setPrivateKey(privateKey)
    }
    return privateKey.recoverPublicKey()
  }

  fun getPublicKeyHex() : String {
    val buffer = getPublicKey().serialize()
    var hex = ""
    for (byte in buffer) {
      // Each byte becomes two digits, with negative bytes shown unsigned: 10 gives "0a" and -1
      // gives "ff".
      hex += String.format("%02x", byte)
    }
    return hex
  }
  companion object {
    @JvmField
    val LOCK = Any()
  }
}
