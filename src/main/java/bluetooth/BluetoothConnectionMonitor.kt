/*
 * Publishes, as a read-only Boolean StateFlow, whether any bonded Bluetooth device reports
 * SERVICE_UUID. start registers the receiver for adapter-state and bond-state broadcasts once,
 * then computes the first value; updateState recomputes under the same lock and does nothing
 * before start. Any failure, from a missing adapter to a missing permission, counts as false.
 */
package bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.IntentFilter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import measurement.DispatchReceiver
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class BluetoothConnectionMonitor(private val context: Context) {

    private val adapter: BluetoothAdapter? =
        (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter

    /**
     * Changed only inside synchronized(lock) and set before registerReceiver, so a second start
     * returns early.
     */
    @Volatile
    private var registered = false
    private val lock = Any()

    /**
     * Starts false, so collectors see false until start runs the first check.
     */
    private val state = MutableStateFlow(false)
    val stateFlow: StateFlow<Boolean> = state.asStateFlow()

    private val receiver = DispatchReceiver(this, 2)

    private val listeners = CopyOnWriteArrayList<(Boolean) -> Unit>()

    /** Calls [listener] with each new state; closing the returned subscription removes it. */
    fun addListener(listener: (Boolean) -> Unit): AutoCloseable {
        listeners.add(listener)
        return AutoCloseable { listeners.remove(listener) }
    }

    companion object {
        val SERVICE_UUID: UUID = UUID.fromString("8B0D2687-42A4-44CB-9436-FBA3B9B96DE2")

        private fun hasServiceUuid(device: BluetoothDevice): Boolean {
            return try {
                // uuids can be null, and comparing with true turns that case into false.
                device.uuids?.any { it.uuid == SERVICE_UUID } == true
            } catch (e: Exception) {
                false // 假设没有目标UUID，跳过此设备
            }
        }
    }

    // 主检测逻辑
    fun hasBondedDeviceWithUuid(): Boolean {
        val adapter = adapter ?: return false

        if (!adapter.isEnabled) {
            return false
        }

        return try {
            val bonded = adapter.bondedDevices

            // 遍历所有已绑定设备
            bonded.any { device -> hasServiceUuid(device) }

        } catch (e: SecurityException) {
            // 缺少 BLUETOOTH_CONNECT 权限
            false
        } catch (e: Exception) {
            false
        }
    }

    // 仅在接收器已注册时刷新状态
    fun updateState() {
        synchronized(lock) {
            if (!registered) {
                return@synchronized
            }
            val oldState = state.value
            val newState = hasBondedDeviceWithUuid()
            // Skip the write when nothing changed; StateFlow would drop an equal value anyway.
            if (oldState == newState) return@synchronized

            state.value = newState
            listeners.forEach { it(newState) }
        }
    }

    fun start() {
        synchronized(lock) {
            if (registered) {
                return
            }
            registered = true
            val filter = IntentFilter().apply {
                addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
                addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
            }
            context.registerReceiver(receiver, filter)

        }
        // Runs after the synchronized block; updateState takes the lock itself and now sees
        // registered as true.
        updateState()
    }
}
