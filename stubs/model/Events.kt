// Stand-in for the glasses SDK's device events (the SDK is not available here).
package model

import event.EventType

/** Holds the object a session delegates to. */
class DelegateHolder(val target: Any?)

/** A device event: which device, which code, what happened. [kind] is the event's variant. */
class DeviceEvent(val kind: Int) {
    var deviceId: String? = null
    var code: Int = 0
    var type: EventType? = null
}
