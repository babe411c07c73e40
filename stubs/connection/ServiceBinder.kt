// Stand-in for the glasses SDK's service binder (the SDK is not available here): binds to the
// first of servicePackages that is installed and offers the companion app's service, and hands
// the binder to onServiceConnected.
package connection

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import binding.BindError
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class ServiceBinder {
    var tag = ""
    var context: Context? = null
    var servicePackages: List<String> = emptyList()
    var onServiceConnected: (IBinder?) -> Any? = { it }
    var dispatcher: CoroutineDispatcher = Dispatchers.IO

    /** Binds; the result holds what onServiceConnected made of the binder, or a [BindError]. */
    suspend fun bind(): BindResult {
        val context = checkNotNull(context)
        val intent = servicePackages.map { Intent(ACTION).setPackage(it) }
            .firstOrNull { context.packageManager.resolveService(it, 0) != null }
            ?: return BindResult(null, BindError.FAILED_TO_BIND)
        val bound = suspendCancellableCoroutine<Any> { continuation ->
            val connection = object : ServiceConnection {
                override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                    if (continuation.isActive) continuation.resume(service ?: BindError.FAILED_TO_BIND)
                }

                override fun onServiceDisconnected(name: ComponentName?) {}

                override fun onNullBinding(name: ComponentName?) {
                    if (continuation.isActive) continuation.resume(BindError.FAILED_TO_BIND)
                }
            }
            try {
                if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                    continuation.resume(BindError.FAILED_TO_BIND)
                }
            } catch (e: SecurityException) {
                continuation.resume(BindError.SECURITY_EXCEPTION_UPON_BIND_SERVICE)
            }
        }
        return withContext(dispatcher) {
            if (bound is BindError) BindResult(null, bound) else BindResult(onServiceConnected(bound as IBinder), null)
        }
    }

    companion object {
        /** The action under which the companion app offers its registration service. */
        const val ACTION = "com.meta.wearable.acdc.ACDCService"
    }
}

/** A bind's outcome: the service, or the [BindError]. */
class BindResult(private val service: Any?, private val error: BindError?) {
    fun onSuccess(action: (Any?) -> Unit) = apply { if (error == null) action(service) }
    fun onFailure(action: (Any?) -> Unit) = apply { if (error != null) action(error) }
}
