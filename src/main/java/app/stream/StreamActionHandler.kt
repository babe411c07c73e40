/*
 * Swaps the device session of a StreamController when the selected device changes. It does this
 * under the controller's lock. Kind 0 is the only handled kind, and any other value throws
 * IllegalArgumentException.
 */
package app.stream

import device.DeviceIdentifier


class StreamActionHandler(private val kind: Int, private val receiver: Any) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            0 -> {
                val device = p1 as DeviceIdentifier?
                val controller = receiver as StreamController
                synchronized(controller.lock) {
                    // When the same device arrives again, nothing happens. A change resets the old
                    // session first, and a null device only clears it.
                    if (controller.activeDevice != device) {
                        controller.resetSession()
                        val session = if (device != null) {
                            controller.deviceManager.openSession(device)
                        } else {
                            null
                        }
                        controller.streamSession = session
                        // If no session could be opened, activeDevice stays null, so the same
                        // device arriving later tries again.
                        val current = if (session != null) device else null
                        controller.activeDevice = current
                        if (current != null) {
                            controller.startPipeline()
                        }
                    }
                }
                return Unit
            }
            else -> throw IllegalArgumentException("kind $kind")
        }
    }
}
