// Stand-in for the glasses SDK's device monitor (the SDK is not available here): the set of linked
// glasses, what is known of each, and the sessions opened on them.
package device

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOf
import status.RunState
import kotlinx.coroutines.flow.StateFlow
import link.DeviceSession
import java.util.concurrent.ConcurrentHashMap

class DeviceMonitor {
    val lock = Any()
    var registration: Any? = null
    var devices: Any? = null

    private val ids = MutableStateFlow<Set<DeviceIdentifier>>(emptySet())
    val deviceIds: StateFlow<Set<DeviceIdentifier>> get() = ids
    val deviceInfos = ConcurrentHashMap<DeviceIdentifier, MutableStateFlow<DeviceInfo>>()
    val sessions = ConcurrentHashMap<DeviceIdentifier, DeviceSession>()

    /** A device was linked ([linked] true) or forgotten. */
    fun deviceCallback(id: DeviceIdentifier, info: DeviceInfo?, linked: Boolean) {
        synchronized(lock) {
            if (linked && info != null) {
                deviceInfos.getOrPut(id) { MutableStateFlow(info) }.value = info
                ids.value = ids.value + id
            } else {
                deviceInfos.remove(id)
                sessions.remove(id)
                ids.value = ids.value - id
            }
        }
    }

    fun getDeviceInfo(id: DeviceIdentifier): DeviceInfo? = deviceInfos[id]?.value

    /** The run state of the session on [id]. */
    fun sessionState(id: DeviceIdentifier): Flow<RunState> = openSession(id)?.state ?: flowOf(RunState.STOPPED)

    /** The session on [id], or null when no such device is linked. */
    fun openSession(id: DeviceIdentifier): DeviceSession? =
        if (id in ids.value) sessions.getOrPut(id) { DeviceSession(id) } else null
}
