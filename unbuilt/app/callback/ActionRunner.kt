/*
 * Packs thirty unrelated callbacks into one no-argument function object: selector picks a branch
 * of invoke, and receiver and argument are cast to whatever types that branch needs. The branches
 * cover highlight building, drawable decoding, text-field value and selection updates, handle
 * positioning, coroutine launches, listener cleanup, composition slot lookup and forwarding to SDK
 * UI helpers. Nothing is kept between calls except what a branch writes into its receiver or
 * argument, so one instance can be invoked repeatedly. Return values differ per branch: Unit,
 * true, packed geometry values, lists or the helper's own result.
 */
package app.callback

import android.app.ActivityOptions
import android.app.PendingIntent
import android.content.Context
import android.graphics.ImageDecoder
import android.os.Build
import android.view.Window
import android.view.accessibility.AccessibilityManager
import android.view.textclassifier.TextClassification
import anchors.Anchor
import bytes.Buffers
import compat.ActivityOptionsHelper
import components.ItemQueue
import components.PartialExpandTask
import components.PopupState
import components.QueueItem
import components.SheetController
import components.SheetPosition
import decode.BufferedImageSource
import decode.ContextFunction
import decode.DrawableDecoder
import decode.HeaderListener
import decode.ImageSignatures
import decode.ImageSource
import decode.PatchedSource
import editing.TextValue
import events.DispatchEvent
import events.EventDispatcher
import geometry.PackedPosition
import geometry.PackedSize
import handlers.ActionHolder
import handlers.CallbackHolder
import highlight.HighlightSpan
import inspection.CompositionInspector
import inspection.SlotPosition
import io.intercom.android.sdk.blocks.ConversationRatingCard
import io.intercom.android.sdk.helpcenter.search.ArticleSearchResultRow
import io.intercom.android.sdk.m5.conversation.utils.audio.AudioPermissionHandlerKt
import io.intercom.android.sdk.m5.helpcenter.states.CollectionDetailsRow
import io.intercom.android.sdk.m5.helpcenter.states.CollectionRowData
import io.intercom.android.sdk.m5.helpcenter.ui.components.ArticleResultRowComponentKt
import io.intercom.android.sdk.m5.helpcenter.ui.components.ArticleRowComponentKt
import io.intercom.android.sdk.m5.helpcenter.ui.components.CollectionRowComponentKt
import io.intercom.android.sdk.m5.home.ui.HomeScreenKt
import io.intercom.android.sdk.models.PoweredBy
import io.intercom.android.sdk.survey.model.SurveyData
import io.intercom.android.sdk.survey.ui.questiontype.choice.ChoicePillKt
import io.intercom.android.sdk.survey.ui.questiontype.choice.SingleChoiceQuestionKt
import io.intercom.android.sdk.survey.ui.questiontype.numericscale.EmojiQuestionKt
import java.util.Objects
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import platform.AccessibilityStateTracker
import platform.Api33Accessibility
import platform.PopupShowTask
import listeners.ListenerCasts
import points.PackedOffset
import runtime.ReadableValue
import runtime.ScopeOwner
import runtime.SlotIndex
import runtime.ValueWrapper
import runtime.WritableValue
import selection.LaunchedAction
import selection.SelectionController
import sets.ObjectSet
import textfield.HandleKind
import textfield.TextBuilder
import textfield.TextTransforms
import textlayout.StyledText

/**
 * All three fields are fixed at construction and unchecked; a receiver or argument of the wrong
 * type fails with a ClassCastException only when invoke reaches the matching branch.
 */
class ActionRunner(val selector: Int, val receiver: Any?, val argument: Any?) : () -> Any? {

    /**
     * Shortcut for selector 9, which launches function in scope on every invoke.
     */
    constructor(scope: CoroutineScope, function: suspend () -> Unit) : this(9, scope, function)

    override fun invoke(): Any? {
        when (selector) {
            0 -> {
                // Pairs the highlight read at call time with the drag state's visible range,
                // building a new span on each call.
                val s = (receiver as ReadableValue<Highlight>).value
                val p = argument as DragState

                val range = p.content.visibleRange.value
                val span = HighlightSpan(range, s)

                return HighlightState(p, s, span)
            }
            1 -> {
                val p = argument as kotlin.jvm.internal.C_2

                val g = kotlin.jvm.internal.G_2<ImageDecoder?>(0)
                val x = receiver as DrawableDecoder

                // c starts as the decoder's own source and may be swapped below; the finally block
                // closes whichever source c holds at that point.
                var c: ImageSource = x.source
                val firstFrame = c.bytes()

                // Sources starting with one of these signatures are re-read through a patched, buffered source.
                if (firstFrame.matchesAt(0L, ImageSignatures.secondary) || firstFrame.matchesAt(0L, ImageSignatures.primary)) {
                    val buffered = Buffers.buffer(PatchedSource(c.bytes()))
                    c = BufferedImageSource(buffered, ContextFunction(x.options.context, 1), null)
                }

                try {
                    // The holder g, the decoder and p go to the header listener; whatever g.d
                    // holds when decoding returns or throws is closed first, then the source.
                    return ImageDecoder.decodeDrawable(x.toDecoderSource(c), HeaderListener(g, x, p))
                } finally {
                    g.d?.close()

                    c.close()
                }
            }
            2 -> {
                val ip = receiver as TextValue
                val p = argument as WritableValue<TextValue>

                // The new value is written only when selection or composition changed; an equal
                // selection and composition keeps the stored value, while a moved selection always
                // writes even if composition matches.
                if (ip.selection == p.value.selection) {
                    if (ip.composition != p.value.composition) {
                        p.value = ip
                    }
                } else {
                    p.value = ip
                }

                return Unit
            }
            3 -> {
                // A null holder, or transforms that leave a null result, fall through to the
                // argument as the returned text.
                val holder = receiver as TextTransforms?

                if (holder != null) {
                    val fs = holder.transforms

                    // Transforms run in list order on one TextBuilder, each seeing the previous
                    // one's edits; with none, the cached result is reused, and either outcome is
                    // stored back into holder.result.
                    val l1 = if (fs.isEmpty()) {
                        holder.result
                    } else {
                        val h = TextBuilder(holder.result)
                        for (index in 0 until fs.size) {
                            fs[index](h)
                        }

                        h.text
                    }

                    holder.result = l1
                    if (l1 != null) {
                        return l1
                    }
                }

                return argument as StyledText?
            }
            4 -> {
                val a = argument as () -> Any?

                (receiver as kotlin.jvm.internal.G_2<Any?>).d = a()

                return Unit
            }
            5 -> {
                (receiver as EventDispatcher).callback(argument as DispatchEvent)

                return Unit
            }
            6 -> {
                val anchor = (argument as () -> Anchor)()
                // The anchor comes from calling the thunk, is resolved through the receiver's
                // locate, and the helper's packed result is wrapped as a position.
                val packed = com.google.android.gms.internal.auth.X_2.z((receiver as PositionSource).locate(anchor))
                return PackedPosition(packed)
            }
            7 -> {
                val p = argument as TextClassification

                val text = p.text
                // The request code is the text's hash, or 0 when the classification has no text.
                val requestCode = text?.hashCode() ?: 0
                val intent = p.intent
                val activity = PendingIntent.getActivity(receiver as Context, requestCode, intent, 201326592)
                // From API 34 the send carries an options bundle built by ActivityOptionsHelper
                // and a CanceledException is caught there with its text discarded; older versions
                // send without options.
                if (Build.VERSION.SDK_INT >= 34) {
                    try {
                        activity.send(ActivityOptionsHelper.configure(ActivityOptions.makeBasic()).toBundle())
                    } catch (e: PendingIntent.CanceledException) {
                        Objects.toString(activity)
                        e.toString()
                    }
                } else {
                    activity.send()
                }
                return Unit
            }
            8 -> {
                val context = receiver as Context?
                val a = argument as ResourceRef

                // A null context throws NullPointerException before the helper runs.
                return com.google.android.gms.internal.auth.X_2.w(context!!, a.value)
            }
            9 -> {
                val a = argument as suspend () -> Unit

                (receiver as CoroutineScope).launch(start = CoroutineStart.UNDISPATCHED, block = LaunchedAction(a, null))
                return Unit
            }
            10 -> {
                val r = (argument as WritableValue<PackedSize>).value
                val i0 = receiver as SelectionController

                // Default result, kept whenever any lookup below is missing or the drag strays too
                // far from the line.
                var l2 = 9205357640488583168L
                val anchor = i0.dragPosition()
                if (anchor != null) {
                    val l = i0.displayedText()
                    if (l != null && l.text.length != 0) {
                        val handle = i0.activeHandle.value
                        if (handle != null) {
                            // The caret and start handle read the high 32 bits of the packed
                            // selection, the end handle the low 32 bits.
                            val left = when (handle) {
                                HandleKind.Caret, HandleKind.StartHandle -> i0.currentValue().selection.packed shr 32

                                HandleKind.EndHandle -> i0.currentValue().selection.packed and 0xffffffffL
                            }.toInt()
                            val state = i0.fieldState
                            if (state != null) {
                                val layoutWrapper = state.layoutResult()
                                if (layoutWrapper != null) {
                                    val currentState = i0.fieldState
                                    if (currentState != null) {
                                        val source = currentState.core.text
                                        if (source != null) {
                                            // The offset goes through offsetMap and is clamped to
                                            // the text length, so lineAt gets a valid offset.
                                            val first = i0.offsetMap.mapOffset(left).coerceIn(0, source.text.length)
                                            val f = Float.fromBits((layoutWrapper.translate(anchor).packed shr 32).toInt())
                                            val position = layoutWrapper.layout
                                            val paragraphs = position.paragraphs
                                            val f2 = paragraphs.lineAt(first)
                                            val f3 = position.lineLeft(f2)
                                            val f4 = position.lineRight(f2)
                                            // The drag's x is clamped between the line's left and
                                            // right edges; a line spanning 10 to 90 with x = 120
                                            // gives 90.
                                            val coerceIn = f.coerceIn(min(f3, f4), max(f3, f4))
                                            // Only follow the drag while it stays within half the size's width of the line.
                                            if (r == PackedSize(0L) || !(abs(f - coerceIn) > (r.packed shr 32).toInt() / 2)) {
                                                // Continuing the example, a size 40 wide allows 20,
                                                // and the overshoot of 30 leaves l2 at its default;
                                                // a zero size always passes.
                                                val f5 = paragraphs.lineTop(f2)
                                                val f6 = (paragraphs.lineBottom(f2) - f5) / 2 + f5
                                                // Packs the clamped x into the high 32 bits and the
                                                // line's vertical midpoint into the low 32, as raw
                                                // float bits; top 100 and bottom 140 give y 120.
                                                l2 = (coerceIn.toRawBits().toLong() shl 32) or (f6.toRawBits().toLong() and 0xffffffffL)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return PackedOffset(l2)
            }
            11 -> {
                val j4 = receiver as SheetController

                val a = argument as CoroutineScope

                // The launch happens only when the sheet state accepts the partially expanded
                // position; true is returned either way.
                if (j4.state.confirmChange(SheetPosition.PartiallyExpanded)) {
                    a.launch(block = PartialExpandTask(j4, null))
                }

                return true
            }
            12 -> {
                val m4 = receiver as QueueItem

                val d = argument as ItemQueue

                // Nothing happens for the queue's current item; for any other item, the items and
                // a PredicateRunner built from it go to a collection helper, then the observer is
                // invalidated through its owner when both exist.
                if (m4 != d.current) {
                    kotlin.collections.C_2.u(d.items, PredicateRunner(m4, 18))
                    val c = d.observer
                    if (c != null) {
                        val owner = c.owner
                        if (owner != null) {
                            owner.invalidate(c, null)
                        }
                    }
                }

                return Unit
            }
            13 -> {
                val p = receiver as AccessibilityStateTracker

                val a = argument as AccessibilityManager
                // The touch listener is removed only when one was set, and the services listener
                // only on API 33 and above.
                a.removeAccessibilityStateChangeListener(p)
                val listener = p.touchListener
                if (listener != null) {
                    a.removeTouchExplorationStateChangeListener(listener)
                }

                if (Build.VERSION.SDK_INT >= 33) {
                    val servicesListener = p.servicesListener
                    if (servicesListener != null) {
                        Api33Accessibility.removeServicesListener(a, ListenerCasts.asServicesListener(servicesListener))
                    }
                }

                return Unit
            }
            14 -> {
                val f5 = argument as PopupState
                (receiver as CoroutineScope).launch(block = PopupShowTask(f5, null))
                return true
            }
            15 -> {
                val j = receiver as ObjectSet
                val owner = argument as ScopeOwner

                val v = j.elements
                val d = j.metadata
                val size = d.size - 2

                // Walks the metadata words; a byte below 0x80 marks an occupied slot.
                if (size >= 0) {
                    var m = 0
                    while (true) {
                        var x4 = d[m]
                        // A word whose masked bits equal the constant is skipped without
                        // inspecting its bytes.
                        if (((x4.inv() shl 7) and x4 and -9187201950435737472L) != -9187201950435737472L) {
                            // count is 8 for every word before the last and 7 for the last: when m
                            // equals size, (0).inv() is -1 and ushr 31 gives 1, and a count below
                            // 8 ends the walk.
                            val count = 8 - ((m - size).inv() ushr 31)
                            for (v2 in 0 until count) {
                                if ((x4 and 0xffL) < 128L) {
                                    // The element index is word number times 8 plus the byte
                                    // position; word 2, byte 3 is element 19.
                                    owner.release(v[(m shl 3) + v2])
                                }

                                // Shifting moves the next slot's byte into the low 8 bits.
                                x4 = x4 shr 8
                            }

                            if (count != 8) {
                                break
                            }
                        }
                        if (m == size) {
                            break
                        }
                        m++
                    }
                }

                return Unit
            }
            16 -> {
                (receiver as ActionHolder).action = argument as () -> Unit
                return Unit
            }
            17 -> {
                (receiver as CallbackHolder).callback = argument as (Any?, Any?) -> Unit
                return Unit
            }
            18 -> {
                val composition = (receiver as CompositionInspector).composition

                val result: Any
                // An inactive composition yields an empty list without opening a reader.
                if (!composition.isActive) {
                    result = emptyList<Any?>()
                } else {
                    val c = composition.table
                    val g0 = c.openReader()
                    var g: SlotPosition? = null
                    // The reader is closed in finally whether the scan finds a match, finds none
                    // or throws.
                    try {
                        var group = 0
                        // Finds the first group or slot holding the argument, directly or wrapped.
                        loop@ while (group < c.groupsSize) {
                            if (g0.hasObject(group)) {
                                val n = g0.objectAt(group)
                                if (n === argument || (n as? ValueWrapper)?.wrapped === argument) {
                                    // A hit on the group's own object records a null slot and wins
                                    // over that group's slots.
                                    g = SlotPosition(group, null)
                                    break
                                }
                            }

                            val start = SlotIndex.dataIndex(g0.groups, group)
                            val next = group + 1
                            // The slot bound comes from the groups array entry for the next group,
                            // or slotsSize after the last group, minus this group's start index.
                            val remainingSlots = (if (next < g0.groupsCount) g0.groups[next * 5 + 4] else g0.slotsSize) - start

                            var v = 0
                            while (v < remainingSlots) {
                                val n = g0.slotAt(group, v)
                                if (n === argument || (n as? ValueWrapper)?.wrapped === argument) {
                                    g = SlotPosition(group, v)
                                    break@loop
                                }
                                v++
                            }

                            group++
                        }
                    } finally {
                        g0.close()
                    }

                    if (g != null) {
                        val i = g.group
                        val r = g.slot

                        val b_1: Collection<Any?>
                        // Activity is checked again before the second read; a composition that
                        // became inactive contributes only extraEntries.
                        if (!composition.isActive) {
                            b_1 = emptyList()
                        } else {
                            val reader = c.openReader()
                            val list = try {
                                com.google.android.gms.internal.auth.S_2.D(reader, i, r)
                            } finally {
                                reader.close()
                            }
                            b_1 = list
                        }

                        // Helper entries come first, followed by the composition's extra entries.
                        result = b_1 + composition.extraEntries()
                    } else {
                        result = emptyList<Any?>()
                    }
                }
                return result
            }
            // Selectors 19 to 28 and the default forward directly to SDK UI helper functions; 27
            // and 28 pass the argument first and the receiver second.
            19 -> return ConversationRatingCard.a(receiver as ConversationRatingCard, argument as Context)
            20 -> return AudioPermissionHandlerKt.d(receiver as () -> Unit, argument as WritableValue<*>)
            21 -> return AudioPermissionHandlerKt.c(receiver as Context, argument as WritableValue<*>)
            22 -> return ArticleResultRowComponentKt.a(receiver as (Any?) -> Unit, argument as ArticleSearchResultRow.ArticleResultRow)
            23 -> return ArticleRowComponentKt.a(receiver as (Any?) -> Unit, argument as CollectionDetailsRow.ArticleRow)
            24 -> return CollectionRowComponentKt.a(receiver as (Any?) -> Unit, argument as CollectionRowData)
            25 -> return HomeScreenKt.d(receiver as Window, argument as WritableValue<*>)
            26 -> return HomeScreenKt.b(receiver as PoweredBy, argument as Context)
            27 -> return ChoicePillKt.f(argument as String, receiver as (Any?) -> Unit)
            28 -> return SingleChoiceQuestionKt.d(argument as WritableValue<*>, receiver as (Any?) -> Unit)
            else -> {
                val option = argument as SurveyData.Step.Question.NumericRatingQuestionModel.RatingOption.EmojiRatingOption
                return EmojiQuestionKt.b(receiver as (Any?) -> Unit, option)
            }
        }
    }
}
