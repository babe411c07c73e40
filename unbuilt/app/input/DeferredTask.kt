/*
 * Runs one deferred action, chosen by kind, using a target and argument captured at construction;
 * invoke takes no input, so everything an action needs must be captured up front. Some actions
 * work on Compose internals: gathering semantics for a layout node, placing lookahead children,
 * updating accessibility state after a scroll, computing a fallback Rect, and reading focus
 * properties. Others are teardown steps that remove a monitor, handle, listener or callback from a
 * shared collection, several of them under that collection's lock. The secondary constructor fixes
 * kind 13, so the lambda it builds removes its callback from the owner when invoked.
 */
package app.input

import android.view.KeyEvent
import android.view.MotionEvent
import androidx.compose.runtime.collection.MutableVector
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusTargetNode
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.node.DelegatingNode
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.node.LookaheadCapablePlaceable
import androidx.compose.ui.node.LookaheadPassDelegate
import androidx.compose.ui.node.NodeCoordinator
import androidx.compose.ui.node.SemanticsModifierNode
import androidx.compose.ui.node.pop
import androidx.compose.ui.platform.AndroidComposeViewAccessibilityDelegateCompat
import androidx.compose.ui.platform.ScrollObservationScope
import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.unit.toSize
import androidx.work.impl.constraints.ConstraintListener
import androidx.work.impl.constraints.controllers.ConstraintController
import app.accessibility.AccessibilityOutputState
import app.callbacks.CallbackRegistry
import app.events.EventHandlerNode
import app.events.HandlerEvent
import app.linkedapps.LinkedAppManagerImpl
import app.locale.OsLocaleController
import app.localestate.LocaleSnapshot
import app.localesync.CurrentLocaleSyncer
import app.logging.AppLog
import app.modifiers.ModifierNodeHandler
import acdc.AcdcSecureRegistrar
import device.sim.SimulatedDevice
import com.google.android.gms.internal.measurement.L1_2
import java.util.UUID
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

/**
 * Runs one of several small deferred actions, chosen by [kind], on [target] with [argument].
 */
class DeferredTask(
    val kind: Int,
    val target: Any?,
    val argument: Any?
) : Lambda<Any?>(0), Function0<Any?> {

    constructor(owner: L1_2, callback: Function1<*, *>) : this(13, owner, callback)

    /**
     * Each branch casts target and argument to its own types. Any kind not matched below, such as
     * 0 or 15, goes to ModifierNodeHandler.handle.
     */
    override fun invoke(): Any? {
        return when (kind) {
            1 -> {
                val nodeCoord = (target as LayoutNode).nodes
                // Mask 8 selects the semantics nodes of the chain.
                if ((nodeCoord.head.aggregateChildKindSet and 8) != 0) {
                    // Walks from the tail toward the head through parent links. Each node carrying
                    // bit 8 is explored depth-first together with its delegates. forkPoint is used
                    // as a stack only when a DelegatingNode has more than one matching delegate.
                    var headLink: Modifier.Node? = nodeCoord.tail
                    while (headLink != null) {
                        if ((headLink.kindSet and 8) != 0) {
                            var forkPoint: MutableVector<Modifier.Node>? = null
                            var cursor: Modifier.Node? = headLink
                            while (cursor != null) {
                                if (cursor is SemanticsModifierNode) {
                                    val modifier = cursor
                                    val intrinsicsRef = argument as Ref.ObjectRef<SemanticsConfiguration>
                                    // Because the walk starts at the tail, a clearing node swaps a
                                    // new configuration into the shared ref. What nodes nearer the
                                    // tail already wrote is no longer in the ref.
                                    if (modifier.shouldClearDescendantSemantics) {
                                        val mutable = SemanticsConfiguration()
                                        intrinsicsRef.element = mutable
                                        mutable.isClearingSemantics = true
                                    }
                                    if (modifier.shouldMergeDescendantSemantics) {
                                        intrinsicsRef.element.isMergingSemanticsOfDescendants = true
                                    }
                                    with(modifier) { intrinsicsRef.element.applySemantics() }
                                } else if ((cursor.kindSet and 8) != 0 && cursor is DelegatingNode) {
                                    var delegate = cursor.delegate
                                    var folded = 0
                                    while (delegate != null) {
                                        // With a single matching delegate, the walk moves straight
                                        // into it without allocating a stack. From the second
                                        // match on, the cursor and each further match are pushed
                                        // onto forkPoint.
                                        if ((delegate.kindSet and 8) != 0) {
                                            folded++
                                            if (folded == 1) {
                                                cursor = delegate
                                            } else {
                                                if (forkPoint == null) {
                                                    forkPoint = MutableVector<Modifier.Node>(16)
                                                }
                                                if (cursor != null) {
                                                    forkPoint.add(cursor)
                                                    cursor = null
                                                }
                                                forkPoint.add(delegate)
                                            }
                                        }
                                        delegate = delegate.child
                                    }
                                    // continue re-examines the single delegate as the new cursor.
                                    // In every other case the next node is popped from the stack,
                                    // and the inner loop ends once pop yields null.
                                    if (folded == 1) {
                                        continue
                                    }
                                }
                                cursor = forkPoint.pop()
                            }
                        }
                        headLink = headLink.parent
                    }
                }
                Unit
            }
            2 -> {
                val root = target as LookaheadPassDelegate
                val links = root.layoutNodeLayoutDelegate
                // The counter is reset, and each child's placeOrder is saved and then parked at
                // Int.MAX_VALUE. A child still at that value after placeChildren can then be
                // spotted below.
                links.nextChildLookaheadPlaceOrder = 0
                links.layoutNode._children.forEach { child ->
                    val coordinator = child.layoutDelegate.lookaheadPassDelegate!!
                    coordinator.previousPlaceOrder = coordinator.placeOrder
                    coordinator.placeOrder = Int.MAX_VALUE
                    // Children measured in the layout block are reset to NotUsed before placement.
                    if (coordinator.measuredByParent == LayoutNode.UsageByParent.InLayoutBlock) {
                        coordinator.measuredByParent = LayoutNode.UsageByParent.NotUsed
                    }
                }
                val ownerDelegate = root.layoutNodeLayoutDelegate
                ownerDelegate.layoutNode._children.forEach { child ->
                    val alignmentLines = child.layoutDelegate.lookaheadPassDelegate!!.alignmentLines
                    alignmentLines.usedDuringParentLayout = false
                }
                val lookaheadDelegate = root.innerCoordinator.lookaheadDelegate
                val rootNode = ownerDelegate.layoutNode
                if (lookaheadDelegate != null) {
                    // Root's isPlacingForAlignment is passed down to each child's lookahead
                    // delegate only for the duration of placeChildren; the loop after placement
                    // sets it back to false.
                    val from = lookaheadDelegate.isPlacingForAlignment
                    val nodes = rootNode.children
                    for (index in 0 until nodes.size) {
                        nodes[index].nodes.outerCoordinator.lookaheadDelegate?.let { alignmentLinesOwner ->
                            alignmentLinesOwner.isPlacingForAlignment = from
                        }
                    }
                }
                (argument as LookaheadCapablePlaceable).measureResult.placeChildren()
                if (root.innerCoordinator.lookaheadDelegate != null) {
                    val nodes2 = rootNode.children
                    for (index in 0 until nodes2.size) {
                        nodes2[index].nodes.outerCoordinator.lookaheadDelegate?.let { alignmentLinesOwner ->
                            alignmentLinesOwner.isPlacingForAlignment = false
                        }
                    }
                }
                rootNode._children.forEach { child ->
                    val coordinator2 = child.layoutDelegate.lookaheadPassDelegate!!
                    // A child, with its subtree, is marked not placed only when its order is
                    // Int.MAX_VALUE and differs from the saved one. Example: saved 2, now
                    // Int.MAX_VALUE, is marked; saved Int.MAX_VALUE, now Int.MAX_VALUE, is not.
                    if (coordinator2.previousPlaceOrder != coordinator2.placeOrder &&
                        coordinator2.placeOrder == Int.MAX_VALUE
                    ) {
                        coordinator2.markNodeAndSubtreeAsNotPlaced(true)
                    }
                }
                // Records this pass's alignment usage for the next pass to compare against;
                // usedDuringParentLayout was cleared before placement.
                rootNode._children.forEach { child ->
                    val alignmentLines2 = child.layoutDelegate.lookaheadPassDelegate!!.alignmentLines
                    alignmentLines2.previousUsedDuringParentLayout = alignmentLines2.usedDuringParentLayout
                }
                Unit
            }
            3 -> F1.A_2.c(target as F1.A_2, argument as KeyEvent)
            4 -> F1.A_2.b(target as F1.A_2, argument as MotionEvent)
            5 -> {
                val observer = target as ScrollObservationScope
                val horizontalDelta = observer.horizontalScrollAxisRange
                val verticalDelta = observer.verticalScrollAxisRange
                val horizontal = observer.oldXValue
                val vertical = observer.oldYValue
                // The shift is the axis's current value minus the last seen one, or 0 when either
                // side is missing. For example, an old x of 10 and a value of 25 give 15, which
                // triggers the update below.
                val horizontalShift =
                    if (horizontalDelta != null && horizontal != null) horizontalDelta.value() - horizontal else 0.0f
                val verticalShift =
                    if (verticalDelta != null && vertical != null) verticalDelta.value() - vertical else 0.0f
                if (horizontalShift != 0.0f || verticalShift != 0.0f) {
                    val semanticsNode = observer.semanticsNodeId
                    val bridge = argument as AndroidComposeViewAccessibilityDelegateCompat
                    val accessibilityId = bridge.semanticsNodeIdToAccessibilityVirtualNodeId(semanticsNode)
                    // Refreshes the screen bounds of both the input-focused and the
                    // accessibility-focused node infos. An IllegalStateException from either
                    // refresh is swallowed, so the remaining steps still run.
                    val node = bridge.currentSemanticsNodes[bridge.focusedVirtualViewId]
                    if (node != null) {
                        try {
                            val info = bridge.currentlyFocusedANI
                            if (info != null) {
                                val before = bridge.boundsInScreen(node)
                                info.unwrap().setBoundsInScreen(before)
                            }
                        } catch (ignored: IllegalStateException) {
                        }
                    }
                    val rootNode = bridge.currentSemanticsNodes[bridge.accessibilityFocusedVirtualViewId]
                    if (rootNode != null) {
                        try {
                            val info = bridge.currentlyAccessibilityFocusedANI
                            if (info != null) {
                                val before = bridge.boundsInScreen(rootNode)
                                info.unwrap().setBoundsInScreen(before)
                            }
                        } catch (ignored: IllegalStateException) {
                        }
                    }
                    bridge.view.invalidate()
                    // Scroll events are queued under the scrolled node's virtual id only while it
                    // is still among the current nodes and has both a semantics node and a layout
                    // node.
                    val updated = bridge.currentSemanticsNodes[accessibilityId]
                    if (updated != null) {
                        val raw = updated.semanticsNode
                        if (raw != null) {
                            val layoutNode = raw.layoutNode
                            if (layoutNode != null) {
                                if (horizontalDelta != null) {
                                    bridge.pendingHorizontalScrollEvents[accessibilityId] = horizontalDelta
                                }
                                if (verticalDelta != null) {
                                    bridge.pendingVerticalScrollEvents[accessibilityId] = verticalDelta
                                }
                                bridge.notifySubtreeAccessibilityStateChangedIfNeeded(layoutNode)
                            }
                        }
                    }
                }
                // The old values are updated even when no shift was seen, so the next call
                // measures from the latest position.
                if (horizontalDelta != null) {
                    observer.oldXValue = horizontalDelta.value()
                }
                if (verticalDelta != null) {
                    observer.oldYValue = verticalDelta.value()
                }
                Unit
            }
            6 -> {
                // Prefers the provider's Rect. Otherwise it returns a Rect at the origin with the
                // coordinator's size, for example 100 by 40 gives 0,0 to 100,40. It returns null
                // when the coordinator's tail is not attached.
                val provider = target as Function0<Rect?>?
                if (provider != null) {
                    val rect = provider.invoke()
                    if (rect != null) {
                        return rect
                    }
                }
                val coordinator = (argument as NodeCoordinator).takeIf { it.tail.isAttached }
                coordinator?.let { Rect(Offset.Zero, it.size.toSize()) }
            }
            7 -> {
                val syncer = target as OsLocaleController
                (syncer.syncer as CurrentLocaleSyncer).sync(argument as LocaleSnapshot)
                Unit
            }
            8 -> {
                val delegate = target as EventHandlerNode
                delegate.onEvent.invoke(argument as HandlerEvent)
                Unit
            }
            9 -> {
                // The fetched focus properties are left in the shared ref, where the caller reads
                // them after the task runs.
                val handle = argument as FocusTargetNode
                val focusProperties = handle.fetchFocusProperties()
                (target as Ref.ObjectRef<Any>).element = focusProperties
                Unit
            }
            10 -> {
                val impl = target as LinkedAppManagerImpl
                // Both the log line and the removal happen while impl.lock is held, so they do not
                // interleave with other code locking it.
                synchronized(impl.lock) {
                    AppLog.logger.debug(
                        "LinkedAppManagerImpl",
                        "Disposing of a ACDC device monitor, since either `dispose()` was called, or it was garbage collected since there is no-longer a strong reference to the monitor"
                    )
                    impl.deviceMonitors.remove(argument)
                }
                Unit
            }
            11 -> {
                val state = target as AccessibilityOutputState
                val key = argument as UUID
                // Under state.lock, the UUID is removed from both maps, and the first element of a
                // paired entry and the output handle are disposed. A UUID found in neither map
                // does nothing.
                synchronized(state.lock) {
                    val pair = state.pairedHandles.remove(key)
                    if (pair != null) {
                        pair.first?.dispose()
                    }
                    val output = state.handles.remove(key)
                    output?.dispose()
                }
                Unit
            }
            12 -> {
                val provider = target as ConstraintController<Any?>
                val listener = argument as ConstraintListener<Any?>
                val tracker = provider.tracker
                synchronized(tracker.lock) {
                    // Tracking stops only when this call actually removed the listener and that
                    // left the set empty. Removing an unknown listener never stops tracking.
                    if (tracker.listeners.remove(listener) && tracker.listeners.isEmpty()) {
                        tracker.stopTracking()
                    }
                }
                Unit
            }
            13 -> {
                // The instance comes from the secondary constructor, and this branch drops its
                // callback from owner.v.
                val owner = target as L1_2
                owner.v.remove(argument)
                Unit
            }
            14 -> {
                // Removes argument from callbacks without taking any lock.
                val buffer = target as CallbackRegistry
                buffer.callbacks.remove(argument)
                Unit
            }
            else -> {
                val observer = target as ModifierNodeHandler
                observer.handle(argument as Modifier.Node)
                Unit
            }
        }
    }
}
