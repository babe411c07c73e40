// Stand-in for the glasses' device session (the radio link is not available here): the session a
// stream runs in, and its run state.
package link

import device.DeviceIdentifier
import kotlinx.coroutines.flow.MutableStateFlow
import status.RunState

class DeviceSession(val device: DeviceIdentifier) {
    val state = MutableStateFlow(RunState.STOPPED)

    fun start() {
        state.value = RunState.RUNNING
    }

    /** Stops the session and then calls [onComplete]. */
    fun stop(onComplete: callback.CallbackAdapter) {
        state.value = RunState.STOPPED
        onComplete.complete()
    }
}
