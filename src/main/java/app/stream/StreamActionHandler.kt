package app.stream

import core.DeviceIdentifier
import geometry.PackedOffset
import gesture.GestureHandler
import gesture.OffsetJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import render.RenderContext
import screen.ScreenRenderer

class StreamActionHandler(private val kind: Int, private val receiver: Any) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            0 -> {
                val device = p1 as DeviceIdentifier?
                val controller = receiver as StreamController
                // Switching is serialized on the controller lock, and reselecting the current
                // device does nothing.
                synchronized(controller.lock) {
                    if (controller.activeDevice != device) {
                        // The old session is torn down before a new one opens.
                        controller.resetSession()
                        val session = if (device != null) {
                            controller.deviceManager.openSession(device)
                        } else {
                            null
                        }
                        controller.streamSession = session
                        // If openSession returns null, no device is recorded and no pipeline
                        // starts.
                        val current = if (session != null) device else null
                        controller.activeDevice = current
                        if (current != null) {
                            controller.startPipeline()
                        }
                    }
                }
                return Unit
            }
            1 -> {
                val context = p1 as RenderContext
                // p2 must be a Number, otherwise the cast throws.
                val flags = (p2 as Number).toInt()
                (receiver as ScreenRenderer).render(context, flags)
                return Unit
            }
            else -> {
                val offset = (p1 as PackedOffset).packedValue
                val handler = receiver as GestureHandler
                @Suppress("UNCHECKED_CAST")
                val block = OffsetJob(handler, offset, null) as suspend CoroutineScope.() -> Unit
                // The offset job runs on the host scope, and this returns before it finishes.
                handler.host.coroutineScope().launch(block = block)
                return Unit
            }
        }
    }
}
