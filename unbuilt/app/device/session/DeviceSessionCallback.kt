/*
 * Dispatches a two-argument call on kind to one of three operations on the bound receiver. Kind 1
 * reacts to a focus change of a FocusableElement, kind 2 computes one item index per lane around a
 * given index for a LaneResolver, and any other kind checks an element of an ElementDescriptor and
 * records the result on an OptionalElementTracker. Each branch casts its arguments and receiver,
 * so a mismatched kind and receiver fails with ClassCastException.
 */
package app.device.session

import analytics.EventTracker
import basics.UnmatchedCaseException
import com.google.firebase.messaging.w_2
import decoding.OptionalElementTracker
import descriptors.ElementDescriptor
import device.sim.SimulatedDevice
import devices.ConnectionStatus
import devices.DeviceKey
import devices.DeviceModel
import devices.DeviceState
import diagnostics.RuntimeChecks
import events.DeviceEvent
import flows.ValueFlowImpl
import flows.ValueFlows
import focusable.BringIntoViewTask
import focusable.FocusableElement
import focusstate.FocusStatus
import focusstate.FocusStatusValue
import interactions.FocusGained
import interactions.FocusLost
import io.intercom.android.sdk.ui.coil.a_2
import kotlin.jvm.internal.G_2
import kotlin.jvm.internal.o_2
import logging.LogConfig
import nodes.NodeUtils
import pinning.PinHandle
import staggered.GridState
import staggered.LaneResolver
import tasks.TaskLauncher

/**
 * Two-argument callable bound to a receiver; [kind] selects which receiver operation runs.
 */
internal class DeviceSessionCallback(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    @JvmField val kind: Int
) : o_2(arity, flags, owner, receiver, name, signature), (Any?, Any?) -> Any? {

    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            1 -> {
                val previous = p1 as FocusStatus
                val current = p2 as FocusStatus
                val node = receiver as FocusableElement
                // Nothing happens for a detached node, or when the old and new status agree on
                // having focus, so repeated notifications with the same focus are ignored.
                if (node.isAttached) {
                    val focused = (current as FocusStatusValue).hasFocus()
                    if (focused != (previous as FocusStatusValue).hasFocus()) {
                        node.onFocusChange?.invoke(focused)
                        if (focused) {
                            // On gaining focus the node is brought into view, the handle obtained
                            // while observing reads is retained and kept in pinnedHandle, and the
                            // focused bounds are reported only when the coordinates belong to an
                            // attached node.
                            TaskLauncher.launch(node.coroutineScope(), block = BringIntoViewTask(node, null))
                            val handleRef = G_2(0)
                            NodeUtils.observeReads(node, a_2(5, handleRef, node))
                            val handle = handleRef.d as PinHandle?
                            handle?.retain()
                            node.pinnedHandle = handle
                            val coordinates = node.coordinates
                            if (coordinates != null && coordinates.node().isAttached) {
                                node.focusedBoundsTracker()?.onFocusedBoundsChanged(node.coordinates)
                            }
                        } else {
                            // On losing focus the pinned handle is released and cleared, and the
                            // bounds tracker receives null.
                            node.pinnedHandle?.release()
                            node.pinnedHandle = null
                            node.focusedBoundsTracker()?.onFocusedBoundsChanged(null)
                        }
                        NodeUtils.invalidateNode(node)
                        val interactionSource = node.interactionSource
                        if (interactionSource != null) {
                            if (focused) {
                                // Any earlier focus interaction is closed with FocusLost before
                                // the new FocusGained is emitted, so at most one focus interaction
                                // is open at a time.
                                val lastFocus = node.focusedInteraction
                                if (lastFocus != null) {
                                    node.emitInteraction(interactionSource, FocusLost(lastFocus))
                                    node.focusedInteraction = null
                                }
                                val focus = FocusGained()
                                node.emitInteraction(interactionSource, focus)
                                node.focusedInteraction = focus
                            } else {
                                val lastFocus = node.focusedInteraction
                                if (lastFocus != null) {
                                    node.emitInteraction(interactionSource, FocusLost(lastFocus))
                                    node.focusedInteraction = null
                                }
                            }
                        }
                    }
                }
                return Unit
            }
            2 -> {
                var index = (p1 as Number).toInt()
                val laneCount = (p2 as Number).toInt()
                val resolver = receiver as LaneResolver
                // result holds one item index per lane, with the given index placed in its known
                // lane, or in lane 0 when the lane is unknown.
                val result = IntArray(laneCount)
                (resolver.state.value as GridState).positionTracker.update(index)
                val info = resolver.laneInfo
                info.ensureCapacity(index + laneCount)
                var lane = 0
                val assignedLane = info.laneOf(index)
                // -1 and -2 mark an index without a known lane
                if (assignedLane != -2 && assignedLane != -1) {
                    if (assignedLane < 0) {
                        RuntimeChecks.fail("Expected positive lane number, got $assignedLane instead.")
                    }
                    lane = Math.min(assignedLane, laneCount)
                }
                var previousIndex = index
                // Lanes below the item take earlier indices found by walking back lane by lane;
                // once no earlier index exists (-1), that lane and every lane below it get -1.
                for (i in lane - 1 downTo 0) {
                    previousIndex = info.previousIndex(previousIndex, i)
                    result[i] = previousIndex
                    if (previousIndex == -1) {
                        result.fill(-1, toIndex = i)
                        break
                    }
                }
                result[lane] = index
                // Each higher lane takes the first index after the previous lane's index that can
                // be in that lane, or the end of the known lane data once the scan reaches it;
                // with laneCount 3 and index 10 in lane 1, the result is the earlier index for
                // lane 0, then 10, then the first fitting index above 10.
                while (++lane < laneCount) {
                    index++
                    val end = info.anchor + (info.lanes as IntArray).size
                    while (true) {
                        if (index < end) {
                            if (!info.canBeInLane(index, lane)) {
                                index++
                                continue
                            }
                        } else {
                            index = info.anchor + (info.lanes as IntArray).size
                        }
                        result[lane] = index
                        break
                    }
                }
                return result
            }
            else -> {
                val descriptor = p1 as ElementDescriptor
                val index = (p2 as Number).toInt()
                val tracker = receiver as OptionalElementTracker
                // True only when the element at index is not optional and its descriptor is
                // nullable; the result is stored on the tracker and also returned.
                val matches = !descriptor.isOptionalAt(index) && descriptor.elementAt(index).isNullable()
                tracker.lastCheckResult = matches
                return matches
            }
        }
    }
}
