package measurement

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import bluetooth.BluetoothConnectionMonitor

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
                    BluetoothDevice.ACTION_BOND_STATE_CHANGED, BluetoothAdapter.ACTION_STATE_CHANGED -> {}
                    else -> return
                }
                (target as BluetoothConnectionMonitor).updateState()
            }
            else -> throw IllegalArgumentException("kind $kind")
        }
    }
}
