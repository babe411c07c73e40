/*
 * Settles a released drag by passing its velocity to the snap flinger and returning the flinger's
 * result as a float. If the pager then rests a hair off a page, it stops any running scroll and
 * snaps to the current page with no animation.
 */
package app.callback

import app.gestures.FlingBehavior
import app.gestures.ScrollScope
import app.snapping.SnapFlinger

import kotlin.math.abs

import kotlinx.coroutines.launch

class DragSettleHandler(
    @JvmField val scroller: SnapFlinger,
    @JvmField val owner: PagerScrollState
) : FlingBehavior {
    override suspend fun settle(scope: ScrollScope, velocity: Float): Float {
        val result = scroller.fling(
            scope,
            velocity,
            SettleStep(0, this, scope)
        ) as Number

        val offset = owner.scrollPosition.offsetFraction.floatValue()
        // Only a nonzero offset fraction under 0.001 in size triggers the snap: 0.0004 or -0.0004
        // does, while 0.0 or 0.002 leaves the position as it is.
        if (offset != 0.0f && abs(owner.scrollPosition.offsetFraction.floatValue()) < 0.001) {
            // Only a tiny offset remains, snap back onto the current page
            val page = owner.currentPage()
            if (owner.scrollTracker.isScrolling()) {
                // The stop is launched in the layout's coroutine scope, so the snap below does not
                // wait for it to finish.
                owner.layoutInfoState.value.coroutineScope.launch { owner.stopScroll() }
            }
            owner.snapToPage(page, 0.0f, false)
        }

        return result.toFloat()
    }
}
