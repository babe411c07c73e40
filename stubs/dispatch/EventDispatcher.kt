// Stand-in for the glasses SDK's device event bus (the SDK is not available here).
package dispatch

import java.util.concurrent.CopyOnWriteArrayList
import model.DeviceEvent

object EventDispatcher {
    private val listeners = CopyOnWriteArrayList<(DeviceEvent) -> Unit>()

    fun addListener(listener: (DeviceEvent) -> Unit) {
        listeners.add(listener)
    }

    fun removeListener(listener: (DeviceEvent) -> Unit) {
        listeners.remove(listener)
    }

    fun dispatch(event: DeviceEvent) {
        listeners.forEach { it(event) }
    }
}
