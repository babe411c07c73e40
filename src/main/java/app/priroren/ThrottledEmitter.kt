/*
 * Casts each event to a VideoFrame and posts its data to the main handler at most once per 50 ms.
 */
package app.priroren

import app.player.tasks.PlayerTask
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

class ThrottledEmitter(
    private val timestampHolder: Ref.LongRef,
    private val plugin: WearablesSession,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val frame = value as model.VideoFrame
        val now = System.currentTimeMillis()
        // If the last post was at 1000 ms, a frame at 1030 ms is dropped and one at 1050 ms is
        // posted.
        if (now - timestampHolder.element >= 50L) {
            timestampHolder.element = now
            plugin.mainHandler.post(PlayerTask(9, plugin, frame.data))
        }
    }
}
