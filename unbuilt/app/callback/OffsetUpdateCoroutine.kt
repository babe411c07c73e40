/*
 * Measures one press-to-release gesture: it waits for the first press in the initial pass, resets
 * the drag offset to zero, then stores how far the pointer moved once every change has ended.
 */
package app.callback

import gestures.awaitFirstPress
import pointer.EventPass
import pointer.PointerChange
import pointer.PointerScope
import pointer.hasEnded
import points.PackedOffset

class OffsetUpdateCoroutine(val viewModel: DragState) : suspend (PointerScope) -> Unit {

    override suspend fun invoke(input: PointerScope) {
        val latestSnapshot = awaitFirstPress(input, false, EventPass.Initial)
        viewModel.dragOffset.value = PackedOffset(0L)

        // Waits for an event in which every change has ended, then takes its first change.
        var pendingSnapshot: PointerChange? = null
        do {
            val event = input.awaitEvent(EventPass.Initial)
            val changes = event.changes
            var index = 0
            while (true) {
                if (index >= changes.size) {
                    pendingSnapshot = changes[0]
                    break
                }
                if (!hasEnded(changes[index])) {
                    break
                }
                index++
            }
        } while (pendingSnapshot == null)

        // The offset is release minus press position; a press at (10, 10) and a release at (40,
        // 25) give (30, 15).
        viewModel.dragOffset.value = pendingSnapshot.position - latestSnapshot.position
    }
}
