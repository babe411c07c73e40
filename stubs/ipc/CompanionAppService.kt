// Stand-in for the glasses' companion app's registration service (the companion app is a host
// program here): it keeps the public key of each registered caller, and answers each register
// and unregister (to the caller and to the callbacks still registered) with its manifest of
// registered keys, signed by its own authority key.
package ipc

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.facebook.wearable.manifest.Manifest
import java.security.KeyPairGenerator
import java.security.spec.ECGenParameterSpec

class CompanionAppService : Service() {
    private val authority = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
    private val keys = LinkedHashMap<Int, ByteArray>()
    private val listeners = LinkedHashSet<AcdcCallback>()

    private val binder = object : Binder(), AcdcService {
        init {
            attachInterface(this, AcdcService.DESCRIPTOR)
        }

        override fun asBinder(): IBinder = this

        override fun register(request: RegistrationRequest, callback: AcdcCallback) {
            val manifest = synchronized(keys) {
                keys[Binder.getCallingUid()] = request.publicKey
                listeners.add(callback)
                Manifest.sign(authority, keys.values)
            }
            answer(callback, manifest)
        }

        override fun unregister(request: UnregistrationRequest, callback: AcdcCallback) {
            val manifest = synchronized(keys) {
                keys.remove(Binder.getCallingUid())
                Manifest.sign(authority, keys.values)
            }
            answer(callback, manifest)
        }

        override fun unregisterCallback(callback: AcdcCallback) {
            synchronized(keys) { listeners.remove(callback) }
        }
    }

    /** Sends the new manifest to the caller and to every listener. */
    private fun answer(callback: AcdcCallback, manifest: ByteArray) {
        val targets = synchronized(keys) { listeners + callback }
        targets.forEach { it.onResult(manifest) }
    }

    override fun onBind(intent: Intent?): IBinder = binder
}
