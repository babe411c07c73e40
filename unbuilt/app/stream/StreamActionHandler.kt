/*
 * Dispatches a two-argument callback by the integer kind: kind 1 renders through a ScreenRenderer,
 * and every other kind launches an OffsetJob on a GestureHandler's host coroutine scope.
 */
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
            1 -> {
                val context = p1 as RenderContext
                // Any Number is accepted and truncated to Int, so 3L or 3.9 both give flags 3.
                val flags = (p2 as Number).toInt()
                (receiver as ScreenRenderer).render(context, flags)
                return Unit
            }
            else -> {
                val offset = (p1 as PackedOffset).packedValue
                val handler = receiver as GestureHandler
                @Suppress("UNCHECKED_CAST")
                val block = OffsetJob(handler, offset, null) as suspend CoroutineScope.() -> Unit
                // Returns Unit at once without waiting for the launched job to finish.
                handler.host.coroutineScope().launch(block = block)
                return Unit
            }
        }
    }
}
