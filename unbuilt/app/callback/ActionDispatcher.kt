/*
 * Routes one single-argument call to one of many small actions, chosen by an integer kind fixed at
 * construction, with the target object captured alongside it. Each call casts its argument and the
 * target to the types that kind expects, performs the action, and returns either Unit or a value
 * that the action produces. Some kinds build further dispatchers, so a call can lead to later
 * steps: draw-behind callbacks, job-completion handlers, or a nested ActionDispatcher held as the
 * target. Nothing is shared between instances, and `kind` and `target` never change once set, so
 * one instance always performs the same action.
 */
package app.callback

import android.app.Dialog
import android.graphics.drawable.Drawable
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import app.lambdas.DialogHolder
import app.lambdas.ItemHost
import app.lambdas.MenuHost
import app.lambdas.PointerEventTask
import app.lambdas.ProgressMath
import app.lambdas.ShapeFactory
import app.lambdas.ShapeHolder
import app.lambdas.ShapeSource
import app.lambdas.SlotEntry
import app.lambdas.SlotKey
import cache.DrawArgs
import contextmenu.TextContextMenuDataNode
import contextmenu.TextContextMenuHost
import coroutines.Builders
import drawing.DrawScope
import events.Event
import foundation.CursorKind
import foundation.KindLambda
import foundation.RangeBounds
import frames.Frame
import geometry.PointerEvent
import geometry.Rect
import graphics.AndroidCanvasAdapter
import graphics.Color
import graphics.GraphicsLayerScope
import graphics.PathOps
import graphics.Paths
import graphics.RectOps
import holder.ValueHolder
import java.io.IOException
import java.util.concurrent.CancellationException
import lazyinit.UninitializedValue
import listeners.Listener
import material.ParentSemanticsNode
import math.Rounding
import media.Player
import menu.ContentDrawEvent
import modifier.ModifierSlot
import nodes.NodeUtils
import nodes.TraversableNode
import resolve.Request
import resolve.Resolver
import runtime.ComposeEvent
import runtime.Composition
import runtime.Recomposer
import runtime.RecomposerState
import runtime.StateRef
import selection.Alignment
import selection.Anchor
import selection.Keys
import selection.PositionSource
import semantics.SemanticsProperties
import semantics.SemanticsScope
import semantics.SemanticsSink
import session.SessionChannel
import session.SessionError
import session.SessionHolder
import slider.SliderState
import slider.ValueProvider
import store.Holder
import tasks.Collector
import tokens.DefaultSizes
import transport.Session
import unit.DensityScale
import unnamed.Callback

    /**
     * The instance is itself a one-argument function, so it can be handed straight to any API that
     * expects `(Any?) -> Any?`. A `kind` and `target` that do not match each other fail with a
     * ClassCastException at the first cast.
     */
    class ActionDispatcher : (Any?) -> Any? {
        val kind: Int
        val target: Any?

        // The third argument is accepted but not stored.
        constructor(kind: Int, target: Any?, extra: Any?) {
            this.kind = kind
            this.target = target
        }

        /**
         * Same result as the three-argument constructor, with the arguments given in the opposite
         * order.
         */
        constructor(target: Any?, kind: Int) {
            this.kind = kind
            this.target = target
        }

        /**
         * Each branch trusts that `p1` and `target` have the types that branch casts them to. Any
         * `kind` outside 0 to 28 falls through to calling `target` as a Callback with no argument.
         */
        override fun invoke(p1: Any?): Any? {
            return when (kind) {
                0 -> {
                    val delta = p1 as Float
                    val handler = target as IndexDragHandler
                    // When the item size is 0, no division happens, so `steps` is 0 and the index
                    // stays where it is.
                    val itemSize = handler.state.itemSize()
                    val state = handler.state
                    // Converts a drag distance into whole items. For example, a delta of 130 with
                    // an item size of 50 gives 2.6, which rounds to 3. The sum of 3 and the
                    // current index is then clamped by `coerceIndex`.
                    val steps = Rounding.roundToInt(if (itemSize != 0) delta / state.itemSize() else 0f)
                    val index = state.coerceIndex(state.currentIndex() + steps)
                    state.targetIndex.setIntValue(index)
                    Unit
                }
                1 -> {
                    // The cast only checks that the argument is an IOException; any such failure
                    // marks the session as failed.
                    p1 as IOException
                    (target as Session).failed = true
                    Unit
                }
                2 -> {
                    val scope = p1 as SemanticsScope
                    val key = Keys.cursor
                    // The anchor uses the target's current position, so it must be rebuilt on each
                    // call to stay in step with that position.
                    val anchor = Anchor(CursorKind.Cursor, (target as PositionSource).position(), Alignment.Middle, true)
                    (scope as SemanticsSink).set(key, anchor)
                    Unit
                }
                3 -> {
                    var delta = p1 as Float
                    // Keeps `start` within 0 and `end` and returns only the part of the delta that
                    // was actually applied. For example, with start 5, end 10 and delta 8, the
                    // candidate 13 is past the end, so delta becomes 5, start becomes 10, and 5 is
                    // returned. With start 3 and delta -7, delta becomes -3 and start becomes 0.
                    val bounds = target as RangeBounds
                    val start = bounds.start
                    val candidate = start.getFloatValue() + delta
                    val end = bounds.end
                    if (candidate > end.getFloatValue()) {
                        delta = end.getFloatValue() - start.getFloatValue()
                    } else if (candidate < 0f) {
                        delta = -start.getFloatValue()
                    }
                    start.setFloatValue(start.getFloatValue() + delta)
                    delta
                }
                4 -> {
                    val scope = p1 as DrawScope
                    val canvas = scope.getDrawContext().getCanvas()
                    // The size is packed as two float bit patterns: width in the high half, height in the low half.
                    val width = Float.fromBits((scope.getSize() shr 32).toInt()).toInt()
                    val height = Float.fromBits((0xffffffffL and scope.getSize()).toInt()).toInt()
                    val drawable = target as Drawable
                    // The bounds are reset on every draw, so the drawable follows size changes of
                    // the draw scope. Fractional sizes are truncated toward zero by `toInt`.
                    drawable.setBounds(0, 0, width, height)
                    drawable.draw(AndroidCanvasAdapter.nativeCanvas(canvas))
                    Unit
                }
                5 -> {
                    (target as ValueHolder).setValue(p1)
                    Unit
                }
                6 -> {
                    val event = p1 as ContentDrawEvent
                    val host = target as TextContextMenuHost
                    // The host's callback receives the event together with the node's current
                    // value for the composition local `b`, read at the moment of the call.
                    host.callback.invoke(event, NodeUtils.currentValueOf(host, AndroidCompositionLocals_androidKt.b))
                    Unit
                }
                7 -> {
                    (p1 as (Any?) -> Any?).invoke(target as ContentDrawEvent)
                    Unit
                }
                8 -> {
                    val node = p1 as TraversableNode
                    // Only TextContextMenuDataNode instances may carry this traverse key; any
                    // other node type means a wiring error, so the code throws instead of skipping
                    // the node.
                    if (node !is TextContextMenuDataNode) {
                        throw IllegalStateException("TextContextMenuDataNode.TraverseKey key must only be attached to instances of TextContextMenuDataNode.")
                    }
                    val dispatcher = node.menuDispatcher
                    (target as ActionDispatcher).invoke(dispatcher)
                    true
                }
                9 -> {
                    val error = p1 as Throwable?
                    val holder = target as SessionHolder
                    if (error != null) {
                        // The error is reported only when one is present, and `trySend` does not
                        // suspend, so a full or closed channel does not block this handler.
                        holder.events.trySend(SessionError(error))
                    }
                    // Only close the channel if the lazy value was ever created.
                    if (holder.state.rawValue !== UninitializedValue.INSTANCE) {
                        (holder.state.getValue() as SessionChannel).close()
                    }
                    Unit
                }
                10 -> {
                    p1 as ComposeEvent
                    // The event argument is only type-checked; the result is a new KindLambda
                    // bound to the modifier slot with kind 3.
                    KindLambda(target as ModifierSlot, 3)
                }
                11 -> {
                    val event = p1 as Event
                    (target as Collector).collect(event)
                    Unit
                }
                12 -> {
                    val event = p1 as PointerEvent
                    val host = target as ItemHost
                    // The pointer work runs in a coroutine launched in the host's scope, so this
                    // call returns before the event is handled.
                    Builders.launch(host.coroutineScope(), null, null, PointerEventTask(host, event, null), 3)
                    Unit
                }
                13 -> {
                    val scope = p1 as SemanticsScope
                    // The property value is taken from the first element of the target pair, which
                    // must be a String.
                    SemanticsProperties.set((target as Pair<*, *>).first as String, scope)
                    Unit
                }
                14 -> {
                    val scope = p1 as DrawScope
                    val color = ((target as StateRef).getValue() as Color).value
                    // With an unspecified color, nothing is drawn at all.
                    if (!Color.areEqual(color, Color.Unspecified)) {
                        DrawScope.drawRect(scope, color, 0L, 0L, 0f, 126)
                    }
                    Unit
                }
                15 -> {
                    val scope = p1 as DrawArgs
                    val holder = target as ShapeHolder
                    val thickness = (holder.thickness.getValue() as DensityScale).value
                    // The thickness is scaled by the scope's density to get pixels, and that pixel
                    // value sets the height of the bottom strip.
                    val inset = scope.getDensity() * thickness
                    val outlinePath = Paths.create()
                    val shape = holder.shape
                    PathOps.addOutline(
                        outlinePath,
                        (shape ?: ShapeFactory.fromTokens(NodeUtils.currentValueOf(holder, ShapeFactory.LocalShapes) as ShapeSource, DefaultSizes.Default))
                            .createOutline_Pq9zytI(scope.params.size(), scope.params.getLayoutDirection(), scope)
                    )
                    val rectPath = Paths.create()
                    // Strip along the bottom edge, `inset` pixels tall.
                    RectOps.addRect(
                        rectPath,
                        Rect(
                            0f,
                            Float.fromBits((scope.params.size() and 0xffffffffL).toInt()) - inset,
                            Float.fromBits((scope.params.size() shr 32).toInt()),
                            Float.fromBits((0xffffffffL and scope.params.size()).toInt())
                        )
                    )
                    val result = Paths.create()
                    // The strip and the outline are combined with path operation 1. The result,
                    // together with the holder, is handed to a PairedActionDispatcher of kind 12
                    // that draws behind the content.
                    result.op(rectPath, outlinePath, 1)
                    scope.onDrawBehind(PairedActionDispatcher(12, result, holder))
                }
                16 -> {
                    val layer = p1 as GraphicsLayerScope
                    val progress = ((target as ValueProvider).getValue() as Number).toFloat()
                    val scaled = ProgressMath.scaledSize(layer, progress)
                    val base = ProgressMath.baseSize(layer, progress)
                    // Dividing by a base size of zero is avoided by falling back to a scale of 1.
                    layer.setScale(if (base == 0f) 1f else scaled / base)
                    layer.setOrigin(ProgressMath.ORIGIN)
                    Unit
                }
                17 -> {
                    p1 as ComposeEvent
                    val dialog: Dialog = target as DialogHolder
                    // The dialog is shown as soon as this branch runs, and the returned KindLambda
                    // of kind 5 keeps a reference to that dialog.
                    dialog.show()
                    KindLambda(dialog, 5)
                }
                // A predicate that matches slot entries whose key equals the captured key.
                18 -> (p1 as SlotEntry).key == (target as SlotKey)
                19 -> {
                    var entry = p1 as Entry
                    val marker = entry.marker as Marker
                    val isStart = marker is StartMarker
                    val newTarget = target as Target
                    // A start or end marker gains the new target only while its own target is
                    // null; markers that already have a target, and entries with other markers,
                    // are returned unchanged.
                    if (isStart) {
                        val start = marker as StartMarker
                        if (start.target == null) {
                            // This returns directly from `invoke`, so a start marker never reaches
                            // the end-marker check.
                            return Entry.copy(entry, StartMarker(start.value, newTarget, start.flag), 0, 14)
                        }
                    }
                    if (marker is EndMarker) {
                        if (marker.target == null) {
                            entry = Entry.copy(entry, EndMarker(marker.value, newTarget, marker.flag), 0, 14)
                        }
                    }
                    entry
                }
                20 -> {
                    p1 as ComposeEvent
                    KindLambda(target as MenuHost, 6)
                }
                21 -> {
                    val node = p1 as TraversableNode
                    val semanticsNode = node as ParentSemanticsNode
                    semanticsNode.needsUpdate = true
                    semanticsNode.update.invoke(target as SemanticsScope)
                    NodeUtils.invalidateSemantics(semanticsNode)
                    false
                }
                22 -> {
                    (p1 as GraphicsLayerScope).setAlpha(((target as SliderState).valueState.getValue() as Number).toFloat())
                    Unit
                }
                23 -> {
                    val request = p1 as Request
                    val key = request.key
                    // The copy keeps every field of the request except the first, which is set to
                    // null, before the request is resolved.
                    val copy = Request(null, key, request.payload, request.variant, request.cacheKey)
                    (target as Resolver).resolve(copy).value
                }
                24 -> {
                    (target as Composition).setContent(p1)
                    Unit
                }
                25 -> {
                    val recomposer = target as Recomposer
                    // The incoming throwable, which may be null, becomes the cause of the
                    // cancellation that the recomposer records or propagates.
                    val cause = p1 as Throwable?
                    val cancellation = CancellationException("Recomposer effect job completed")
                    cancellation.initCause(cause)
                    // All state changes happen under `stateLock`, so the check of `runnerJob` and
                    // the state update that follows cannot interleave with other users of that
                    // lock.
                    synchronized(recomposer.stateLock) {
                        val job = recomposer.runnerJob
                        if (job != null) {
                            // With a running job, the state moves to ShuttingDown and the job is
                            // cancelled. A PairedActionDispatcher of kind 23 runs when the job
                            // completes, which keeps final shutdown for that point.
                            recomposer.stateFlow.updateState(null, RecomposerState.ShuttingDown)
                            job.cancel(cancellation)
                            recomposer.workContinuation = null
                            job.invokeOnCompletion(PairedActionDispatcher(23, recomposer, cause))
                        } else {
                            // Without a job, there is nothing to wait for, so the cause is stored
                            // and the state moves straight to ShutDown.
                            recomposer.closeCause = cancellation
                            recomposer.stateFlow.updateState(null, RecomposerState.ShutDown)
                        }
                    }
                    Unit
                }
                26 -> {
                    if (p1 is Frame) {
                        // Frames get flag 4 set before they are forwarded; any other value reaches
                        // the listener as it is.
                        p1.setFlags(4)
                    }
                    (target as Listener).onEvent(p1)
                    Unit
                }
                27 -> {
                    val paused = p1 as Boolean
                    val player = target as Player
                    // True pauses the current playback, if one exists; false releases the whole
                    // player.
                    if (paused) {
                        player.playback?.pause()
                    } else {
                        player.release()
                    }
                    Unit
                }
                28 -> {
                    p1 as Void?
                    (target as Holder).state
                }
                else -> (target as Callback).invoke()
            }
        }
    }
