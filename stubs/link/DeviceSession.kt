// Stand-in for the glasses' device session (the radio link is not available here): the session a
// stream runs in, and its run state; it runs while a stream session's link is open on it.
package link

import device.DeviceIdentifier
import kotlinx.coroutines.flow.MutableStateFlow
import status.RunState

class DeviceSession(val device: DeviceIdentifier) {
    val state = MutableStateFlow(RunState.STOPPED)

    fun start() {
        state.value = RunState.RUNNING
    }

    fun stop() {
        state.value = RunState.STOPPED
    }
}
