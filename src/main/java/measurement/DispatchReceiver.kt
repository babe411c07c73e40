package measurement

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import bluetooth.BluetoothConnectionMonitor
import logging.LogTags

/**
 * One receiver for several owners; [kind] selects how a broadcast is handled for [target].
 */
class DispatchReceiver(@JvmField val target: Any, @JvmField val kind: Int) : BroadcastReceiver() {

    /**
     * Each kind expects a specific target type and casts to it, so a kind paired with the wrong
     * target throws ClassCastException on the first broadcast.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        when (kind) {
            2 -> {
                // Only bond-state and adapter-state changes reach updateState(). A null intent or any
                // other action returns without refreshing.
                when (intent?.action) {
                    "android.bluetooth.device.action.BOND_STATE_CHANGED" -> run {
                        val watcher = target as BluetoothConnectionMonitor
                        val level = LogTags.logLevel
                    }
                    "android.bluetooth.adapter.action.STATE_CHANGED" -> run {
                        intent!!.getIntExtra("android.bluetooth.adapter.extra.STATE", Int.MIN_VALUE)
                        val watcher = target as BluetoothConnectionMonitor
                        val level = LogTags.logLevel
                    }
                    else -> return
                }
                (target as BluetoothConnectionMonitor).updateState()
            }
            else -> throw IllegalArgumentException("kind $kind")
        }
    }
}
