// Stand-in for the companion app's registration service interface (the companion app is a host
// program here): what the SDK calls on the bound service, and what the service calls back.
package ipc

import android.os.IBinder
import android.os.IInterface
import android.os.RemoteException
import errors.AcdcError

interface AcdcService : IInterface {
    fun register(request: RegistrationRequest, callback: AcdcCallback)
    fun unregister(request: UnregistrationRequest, callback: AcdcCallback)
    fun unregisterCallback(callback: AcdcCallback)

    companion object {
        const val DESCRIPTOR = "com.meta.wearable.acdc.ACDCService"
    }
}

/** The companion app's answers: its signed manifest of registered apps, or an error. */
interface AcdcCallback {
    fun onResult(manifest: ByteArray)
    fun onError(error: AcdcError)
}

/** Registers the app that holds [publicKey]'s private key. */
class RegistrationRequest(val publicKey: ByteArray)

/** Unregisters the calling app. */
class UnregistrationRequest

/**
 * The service in another process, reached through [remote]. Only the in-process stand-in
 * (CompanionAppService) is here, so a remote call fails as a lost connection would.
 */
class ServiceProxy : AcdcService {
    var remote: IBinder? = null

    override fun asBinder(): IBinder? = remote
    override fun register(request: RegistrationRequest, callback: AcdcCallback) = unreachable()
    override fun unregister(request: UnregistrationRequest, callback: AcdcCallback) = unreachable()
    override fun unregisterCallback(callback: AcdcCallback) = unreachable()

    private fun unreachable(): Nothing = throw RemoteException("no companion app process to reach")
}
