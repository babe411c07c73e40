/*
 * Runs the gesture loop over flow, handing each gesture to an OffsetUpdateCoroutine bound to
 * viewModel.
 */
package app.callback

import gestures.repeatGestures
import kotlinx.coroutines.CoroutineScope
import pointer.GestureInput

class CollectUpdatesCoroutine(val flow: GestureInput, val viewModel: DragState) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        repeatGestures(flow, OffsetUpdateCoroutine(viewModel))
    }
}
