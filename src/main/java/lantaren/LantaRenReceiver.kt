/*
 * Listens for a port-change broadcast on its own background thread and stores the reported port,
 * paired with the local host address, in a shared session registry keyed by device type. register
 * starts a HandlerThread and registers this receiver so that onReceive runs on that thread's
 * looper. unregister removes the receiver and quits the looper. Both hold the same lock, so they
 * never run interleaved.
 */
package lantaren

import androidx.core.content.ContextCompat
import kotlinx.coroutines.flow.MutableStateFlow
import logging.AppLog
import registry.SessionRegistry

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.HandlerThread

import java.net.InetAddress

class LantaRenReceiver(
    private val context: Context
) : BroadcastReceiver() {
    private var handlerThread: HandlerThread? = null
    private var handler: Handler? = null
    private val handlerThreadFactory: (String) -> HandlerThread = { name -> HandlerThread(name) }
    private val lock = Any()

    fun register() {
        synchronized(lock) {
            AppLog.logger.info(TAG, "Registering LantaRenBroadcastReceiver")
            handlerThread = handlerThreadFactory(TAG).apply {
                if (!isAlive) start()
            }
            // The looper exists only once the thread has started, which is why the start on the
            // line above must come first.
            handler = Handler(handlerThread!!.looper)
            val intentFilter = IntentFilter().apply {
                addAction(ACTION_PORT_CHANGED)
            }
            ContextCompat.registerReceiver(
                context,
                this,
                intentFilter,
                null, // no broadcast permission
                checkNotNull(handler),
                ContextCompat.RECEIVER_EXPORTED
            )
        }
    }

    fun unregister() {
        synchronized(lock) {
            // unregisterReceiver throws IllegalArgumentException if this receiver is not
            // registered; the exception is logged and not rethrown.
            try {
                context.unregisterReceiver(this)
                handlerThread?.interrupt()
                handlerThread = null
                handler?.removeCallbacksAndMessages(null)
                handler?.looper?.quit()
                handler = null
            } catch (e: IllegalArgumentException) {
                AppLog.logger.warn(TAG, "Broadcast receiver failed to unregister", e)
            }
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        AppLog.logger.info(TAG, "Received broadcast, intent=$intent")
        intent ?: return
        // A missing port reads as -1, which the check below rejects, while a missing device type
        // falls back to 3.
        val port = intent.getIntExtra("port", -1)
        val deviceType = intent.getIntExtra("device-type", 3)

        AppLog.logger.info(TAG, "Received broadcast with port=$port device_type=$deviceType")
        if (port < 0) return

        // Maps the reported device type to the key of its port registry entry
        val registryKey = when (deviceType) {
            // For example, device type 5 gives key 259, a broadcast without a device type gives
            // 258, and any unlisted type gives 0.
            3 -> 258
            5 -> 259
            10 -> 266
            7 -> 264
            8 -> 265
            else -> 0
        }

        val localAddress = InetAddress.getLocalHost()
        // The first broadcast for a key creates its flow holding null, and every later one
        // replaces that flow's value with the newest address and port.
        SessionRegistry.sessions.getOrPut(registryKey) {
            MutableStateFlow(null)
        }.value = Pair(localAddress, port)
    }

    companion object {
        private const val TAG = "LantaRenBroadcastReceiver"
        private const val ACTION_PORT_CHANGED = "com.meta.wearable.acdc.sdk.port_changed_action"
    }
}
