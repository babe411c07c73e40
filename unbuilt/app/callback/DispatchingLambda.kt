/*
 * Gathers many unrelated one-argument callbacks into one class. kind picks the branch, and value
 * and target are the two captured objects that the branch casts to the types it needs, while the
 * invoke argument carries the per-call input. Each branch casts without checking, so a kind paired
 * with captured objects of other types fails at the cast. Some branches return the result of a
 * call they make, and the rest return Unit, an empty string or a formatted string. Kind 20 builds
 * another instance of kind 21 that captures its outline, and kind 0 builds a kind 0 BatchLambda
 * over the captured list.
 */
package app.callback

import E0.c1_2
import E0.d1_2
import E0.l0_2
import E0.s0_2

import F1.R0_2

import R0.A2_2
import R0.D0_2
import R0.F5_2
import R0.L4_2
import R0.S4_2
import R0.V1_2
import R0.Y4
import R0.b2_2
import R0.j4_2
import R0.r3_2
import R0.s5_2
import R0.z1_2

import S0.e0_2
import S0.i0_2

import U0.C0_2
import U0.g0_2

import android.os.Build
import android.view.View
import android.view.accessibility.AccessibilityManager

import io.intercom.android.sdk.m5.conversation.utils.audio.AudioPermissionHandlerKt
import io.intercom.android.sdk.survey.ui.models.Answer
import io.intercom.android.sdk.survey.ui.questiontype.choice.MultipleChoiceQuestionKt

import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.CancellationException

import kotlin.math.cos
import kotlin.math.sin
import kotlin.ranges.IntRange
import kotlin.text.MatchResult

import m0.x0_2

import u0.p0_2
import u0.u0_2

/**
 * Function object whose behaviour is selected by [kind]; [value] and [target]
 * are the two captured arguments used by that behaviour.
 */
class DispatchingLambda : Function1<Any?, Any?> {

    /**
     * Selects the branch in invoke; any number outside 0 to 28 falls to the final branch.
     */
    val kind: Int
    val value: Any?
    val target: Any?

    // ── Primary constructor ──
    constructor(kind: Int, value: Any?, target: Any?) {
        // The other constructors delegate here with a fixed kind. (list, values) gives kind 5 with
        // values as value and list as target. The kind 19 and kind 10 constructors store only
        // value and target, and their other arguments are not kept.
        this.kind = kind
        this.value = value
        this.target = target
    }

    // ── Convenience constructors ──
    constructor(list: ArrayList<Any?>, values: ArrayList<Any?>) : this(5, values, list)

    /** case 19 */
    constructor(s4: S4_2, target: x0_2, value: U0.c0_2) : this(19, value, target)

    /** case 10 */
    constructor(flag: Boolean, s: String, s1: String, s2: String, value: V1_2, target: R0_2) : this(10, value, target)

    // ── invoke ──
    override fun invoke(original: Any?): Any? {
        return when (kind) {

            0 -> {
                val b0 = original as C1.b0_2
                @Suppress("UNCHECKED_CAST")
                val p = target as ArrayList<Any?>

                val fv = BatchLambda(0, p)

                // The flag on b0 is set only for the length of the placement pass and is cleared
                // right after it.
                b0.d = true
                fv.invoke(b0)
                b0.d = false

                val c0 = value as U0.c0_2
                // The result of this read is discarded.
                c0.getValue()
                Unit
            }

            1 -> {
                val w = original as U1.w_2
                val v = value as U1.w_2?

                if (v != w) {
                    @Suppress("UNCHECKED_CAST")
                    val fn = target as Function1<Any?, Any?>
                    fn(w)
                }
                Unit
            }

            2 -> {
                val b0 = original as C1.b0_2
                val s0 = target as s0_2
                val clusterId = s0.a

                @Suppress("UNCHECKED_CAST")
                val groups = value as List<Pair<C1.c0_2, Function0<b2.j_2>?>>

                val layoutResult = l0_2.k(groups, clusterId)

                // A null result from l0_2.k skips placement entirely. A pair with no supplier is
                // placed with fill 0L; otherwise its supplier is invoked at placement time.
                layoutResult?.forEach { entry ->
                    val (glyph, color) = entry as Pair<*, *>
                    val target = glyph as C1.c0_2
                    val supplier = color as Function0<*>?
                    val fill = if (supplier != null) (supplier.invoke() as b2.j_2).a else 0L
                    C1.b0_2.i(b0, target, fill)
                }
                Unit
            }

            3 -> {
                val c0 = value as U0.c0_2
                val i = target as s0.j_2
                // Returns what E0.R0_2 gives for code 0 with the captured pair.
                E0.R0_2(0, c0, i)
            }

            4 -> {
                val k = original as n1.K_2
                val d1 = value as d1_2
                val codepoint = d1.b
                val layoutRef = d1.a
                val current = layoutRef.getValue() as P1.K_2?
                val containerId = current?.a?.a

                // The layout is used only when its a.a matches the captured d1.b, so a stale
                // layout produces no cell.
                val layoutHandle = if (codepoint == containerId) layoutRef.getValue() as P1.K_2? else null
                val grid = if (layoutHandle != null) d1_2.c(target as P1.e_2, layoutHandle) else null

                val h = when {
                    layoutHandle != null && grid != null -> {
                        val cell = layoutHandle.h(grid.b, grid.c)
                        val c = layoutHandle.b(grid.b)
                        // lastIdx is the index just before grid.c; for example, grid.b = 2 and
                        // grid.c = 5 compare indices 2 and 4.
                        val lastIdx = grid.c - 1
                        val last = layoutHandle.b(lastIdx)
                        val lines = layoutHandle.b

                        // f is the smaller a of the two endpoints only when lines.d puts both
                        // indices on the same line; otherwise it is 0f.
                        val f = if (lines.d(grid.b) == lines.d(lastIdx)) minOf(last.a, c.a) else 0f

                        // c.b goes in the low 32 bits and f in the high 32 bits, and the packed
                        // value is XORed with a fixed constant before cell.i receives it.
                        cell.i(
                            (c.b.toRawBits().toLong() and 0xFFFFFFFFL)
                                .or(f.toRawBits().toLong() shl 32)
                                .xor(-9223372034707292160L)
                        )
                        cell
                    }
                    else -> null
                }

                // Nothing is written to k unless a cell was produced.
                if (h != null) {
                    k.i(c1_2(h))
                    k.e(true)
                }
                Unit
            }

            5 -> {
                val b0 = original as C1.b0_2

                // target holds pairs with fixed colors and is applied before the supplier pairs in
                // value; a null list is skipped.
                @Suppress("UNCHECKED_CAST")
                val typefaces = target as ArrayList<Pair<C1.c0_2, b2.j_2>>?
                typefaces?.forEach { tf ->
                    C1.b0_2.i(b0, tf.first, tf.second.a)
                }

                @Suppress("UNCHECKED_CAST")
                val colors = value as ArrayList<Pair<C1.c0_2, Function0<b2.j_2>?>>?
                colors?.forEach { entry ->
                    val glyph = entry.first
                    val supplier = entry.second
                    // A null supplier gives fill 0L.
                    val fill = if (supplier != null) supplier.invoke().a else 0L
                    C1.b0_2.i(b0, glyph, fill)
                }
                Unit
            }

            6 -> {
                val result = original as MatchResult
                val intRef = value as kotlin.jvm.internal.Ref.IntRef

                // -1 means no match has been seen, so start keeps the first match's start while
                // end is overwritten on every match. Matches at 4..6 and then 10..11 leave start 4
                // and end 12.
                if (intRef.element == -1) {
                    intRef.element = result.range.first
                }

                // range.last is inclusive, so end is exclusive.
                val end = result.range.last + 1
                (target as kotlin.jvm.internal.Ref.IntRef).element = end

                ""
            }

            7 -> {
                val g = original as H0.g_2
                @Suppress("UNCHECKED_CAST")
                val firstOp = value as Function0<Any?>
                firstOp.invoke()
                val condition = target as P0.l0_2?
                val shouldClose = if (condition != null) condition.invoke() as Boolean else true
                if (shouldClose) {
                    g.close()
                }
                Unit
            }

            8 -> {
                val x = original as M1.x_2
                // A null string appears as the text null in the joined result.
                val first = value as String?
                val second = target as String?
                M1.v_2.b("$first, $second", x)
                Unit
            }

            9 -> {
                @Suppress("UNCHECKED_CAST")
                val originals = original as List<Any?>
                // original must be a five-element list: two nullable Longs, the inclusive start
                // and end of the range, and a mode. For example, [null, 5, 2, 4, 0] gives range
                // 2..4 and mode 0.
                val poolIdx = originals[0] as Long?
                val orderIdx = originals[1] as Long?
                val start = originals[2] as Int
                val end = originals[3] as Int
                val range = IntRange(start, end)
                val mode = originals[4] as Int
                val c1 = value as D0_2
                val locale = target as Locale
                // Returns the value built by z1_2.
                z1_2(poolIdx, orderIdx, range, mode, c1, locale)
            }

            10 -> {
                val x = original as M1.x_2
                // x must also be an M1.k or the store below fails at the cast. The handler is
                // stored under M1.j_2.b, wrapped with a null first field.
                M1.v_2.e(x, 6)

                val role = value as V1_2
                val fn = target as R0_2
                val expr = ActionHandler(role, fn)

                val type = M1.j_2.b
                val valueWithSupplier = M1.a_2(null, expr)
                (x as M1.k).f(type, valueWithSupplier)
                Unit
            }

            11 -> {
                val view = value as View
                val enclosingScroll = target as Function0<*>
                val listener = b2_2(view, enclosingScroll)
                // Returns what E0.S_2 gives for the listener with code 4.
                E0.S_2(listener, 4)
            }

            12 -> {
                val m = (original as p1.d_2) as E1.M_2
                m.a()

                val guide = (target as A2_2).W

                // W must be non-null here, or the !! throws NullPointerException.
                val point = guide!!.d() as n1.p_2
                val tl = n1.P_2(point.a)

                p1.f_2.m0(m, value as n1.h_2, tl, 0f, null, 60)
                Unit
            }

            13 -> {
                val k = original as n1.K_2

                val pt = value as j4_2
                val extent = (pt.d.j as g0_2).g()
                // r is the float held in the low 32 bits of k.K.
                val r = Float.fromBits((k.K and 0xFFFFFFFFL).toInt())

                // A zero or NaN r would leave the ratio below undefined, so the branch does
                // nothing in those cases.
                if (!extent.isNaN() && !r.isNaN() && r != 0f) {
                    val oldPoint = ((target as m0.d_2).d() as Number).toFloat()
                    k.f(r3_2.d(k, oldPoint))
                    k.g(r3_2.e(k, oldPoint))
                    // With extent 10 and r 20 the ratio is (10 + 20) / 20 = 1.5, passed to
                    // n1.J_2.h together with 0.5f.
                    k.n(n1.J_2.h(0.5f, (extent + r) / r))
                    Unit
                } else {
                    Unit
                }
            }

            14 -> {
                val x = original as M1.x_2
                M1.v_2.i(x, 1.0f)

                val expr = value as String
                M1.v_2.b(expr, x)

                @Suppress("UNCHECKED_CAST")
                val supplier = target as Function0<Any?>
                // Follows the same storage path as kind 10, but N2.d_2 wraps the supplier in place
                // of ActionHandler.
                val handler = N2.d_2(supplier, 1)
                val type = M1.j_2.b
                val valueWithSupplier = M1.a_2(null, handler)
                (x as M1.k).f(type, valueWithSupplier)
                Unit
            }

            15 -> {
                val u = original as u0_2
                val localWeight = target as p0_2

                // The merged result replaces whatever c0.a held.
                val merged = u0.C_2(localWeight, u)
                val c0 = value as i0_2
                c0.a.setValue(merged)
                Unit
            }

            16 -> {
                val d = original as p1.d_2
                val corner = value as R0.p_2

                // corner's packed q holds x in the high and y in the low 32 bits; each half is
                // converted through m.d0 and repacked the same way into center.
                val offsetX = Float.fromBits((s5_2.q(corner) shr 32).toInt())
                val m = d as E1.M_2
                val offset = m.d0(offsetX)
                val offset2 = m.d0(Float.fromBits((s5_2.q(corner) and 0xFFFFFFFFL).toInt()))
                val center = (offset.toRawBits().toLong() shl 32)
                    .or(offset2.toRawBits().toLong() and 0xFFFFFFFFL)

                val borderHeight = m.d0(T0.T_2.g) / 2f
                val i = corner.i()
                val density = m.d
                // borderWidth is half of d0(T0.T_2.g) scaled by density.l0(i) /
                // density.l0(T0.T_2.b); a half of 4 with l0 values 2 and 1 gives 8.
                val borderWidth = borderHeight * density.l0(i) / density.l0(T0.T_2.b)

                val style = target as Y4
                val strokeColor = style.b

                // The calls on m run in a fixed sequence: first with n1.p_2.b, then m.a(), then
                // with strokeColor, and last with style.e.
                p1.f_2.j(m, n1.p_2.b, borderWidth, center, 0, 56)

                m.a()
                p1.f_2.j(m, strokeColor, borderWidth, center, 11, 56)

                val padding = m.d0(T0.T_2.h)
                // The angle from corner.f gives a vector of length borderWidth with x in the high
                // half; an angle of 0 yields (borderWidth, 0).
                val cosX = borderWidth * cos((corner.f.d() as Number).toFloat())
                val sinY = sin((corner.f.d() as Number).toFloat()) * borderWidth
                val offsetVal = cosX.toRawBits()
                val semantic = m1.b_2.d(
                    center,
                    (sinY.toRawBits().toLong() and 0xFFFFFFFFL)
                        .or(offsetVal.toLong().shl(32))
                )
                p1.f_2.r0(m, strokeColor, R9.d_2.o(density.c()), semantic, padding, 0, 240)

                p1.f_2.j(m, strokeColor, m.d0(T0.T_2.e) / 2, R9.d_2.o(density.c()), 0, 120)
                p1.f_2.j(m, style.e, borderWidth, center, 4, 56)

                Unit
            }

            17 -> {
                // Only ON_RESUME does anything; every other event just returns Unit.
                if (original == androidx.lifecycle.q_2.ON_RESUME) {
                    val e = value as e0_2
                    val manager = target as AccessibilityManager
                    val isEnabled = manager.isEnabled
                    // Each current state is written before its listener is registered, so the
                    // values start correct rather than waiting for the first change.
                    e.i.setValue(isEnabled)

                    manager.addAccessibilityStateChangeListener(e)

                    val touchExplorationListener = e.v
                    if (touchExplorationListener != null) {
                        val touchExploration = manager.isTouchExplorationEnabled
                        touchExplorationListener.a.setValue(touchExploration)
                        manager.addTouchExplorationStateChangeListener(touchExplorationListener)
                    }

                    // This block runs only on API 33 and above, and only when e.w is non-null.
                    if (Build.VERSION.SDK_INT >= 33) {
                        val cStateChangedListener = e.w
                        if (cStateChangedListener != null) {
                            val isScreenReaderOn = e0_2.b(manager)
                            cStateChangedListener.a.setValue(isScreenReaderOn)
                            val isVoiceOverOn = e0_2.c(manager)
                            cStateChangedListener.b.setValue(isVoiceOverOn)

                            val executor = B2.c_2.j(cStateChangedListener)
                            S0.b0_2.a(manager, executor)
                        }
                    }
                }
                Unit
            }

            18 -> {
                val u = original as l1.u_2
                val i = target as F5_2
                val j = S0.J_2(u, i, null)
                // The S0.J_2 built from u and i is handed on with code 3.
                b9.y_2.v(value as b9.v_2, null, null, j, 3)
                Unit
            }

            19 -> {
                val e = original as m1.e_2
                val fraction = ((target as x0_2).H.getValue() as Number).toFloat()

                // e.a holds x high and y low; both are scaled by fraction, so (10, 4) at 0.5
                // becomes (5, 2).
                val px = Float.fromBits((e.a shr 32).toInt()) * fraction
                val py = Float.fromBits((e.a and 0xFFFFFFFFL).toInt()) * fraction

                val c0 = value as U0.c0_2

                // c0 is written only when a component changed. A NaN component never compares
                // equal, so it causes a write on every call.
                if (Float.fromBits(((c0.getValue() as m1.e_2).a shr 32).toInt()) != px ||
                    Float.fromBits(((c0.getValue() as m1.e_2).a and 0xFFFFFFFFL).toInt()) != py) {
                    val packed = px.toRawBits().toLong().shl(32)
                        .or(py.toRawBits().toLong() and 0xFFFFFFFFL)
                    c0.setValue(m1.e_2(packed))
                }
                Unit
            }

            20 -> {
                val d = original as k1.d_2
                val extent = d.d.c()
                val b = d.d.getLayoutDirection()

                val c = value as n1.N_2
                // The outline is built from d.d's size and layout direction and drawn later
                // through a kind 21 instance that captures it and f.
                val p = c.createOutline_Pq9zytI(extent, b, d)

                val f = target as L4_2?
                val dlb = DispatchingLambda(21, p, f)
                d.a(k1.c_2(dlb, 0))
            }

            21 -> {
                val f = original as p1.f_2
                val params = target as L4_2
                val paint = params.a()

                val drawable = value as n1.E_2
                n1.J_2.o(f, drawable, paint)
                Unit
            }

            22 -> {
                val c0 = value as U0.y_2
                // value receives original first; target is notified only when it is non-null.
                c0.z(original)

                val j = target as j0.J_2?
                if (j != null) {
                    j.a(original)
                }
                Unit
            }

            23 -> {
                val c0 = value as C0_2
                var error = target as Throwable?
                var failure = original as Throwable?

                val sync = c0.b
                // Under c0.b's lock, target becomes the stored error only when it is non-null. A
                // failure that is not a CancellationException is passed with it to E8.f_2.a, and a
                // failure with no target is not stored. The state then moves to ShutDown.
                synchronized(sync) {
                    if (error != null) {
                        if (failure != null) {
                            if (failure is CancellationException) failure = null
                            if (failure != null) E8.f_2.a(error, failure)
                        }
                    } else {
                        error = null
                    }

                    c0.d = error
                    val shutdown = U0.x0_2.ShutDown
                    c0.t.l(null, shutdown)
                }
                Unit
            }

            24 -> {
                val g = original as U1.g_2
                val f2 = value as U1.g_2?
                val prefix = if (f2 === g) " > " else "   "

                // Commit and composing commands show only text length and cursor position, and
                // types with no simple name show {anonymous EditCommand}.
                val text = when {
                    g is U1.a_2 -> "CommitTextCommand(text.length=${g.a.e.length}, newCursorPosition=${g.b})"
                    g is U1.u_2 -> "SetComposingTextCommand(text.length=${g.a.e.length}, newCursorPosition=${g.b})"
                    g is U1.t_2 -> g.toString()
                    g is U1.e_2 -> g.toString()
                    g is U1.f_2 -> g.toString()
                    g is U1.v_2 -> g.toString()
                    g is U1.i_2 -> "FinishComposingTextCommand()"
                    g is U1.d_2 -> "DeleteAllCommand()"
                    else -> "Unknown EditCommand: ${g::class.simpleName ?: "{anonymous EditCommand}"}"
                }

                StringBuilder(prefix).append(text).toString()
            }

            25 -> {
                val c0 = value as c9.d_2
                val local = target as l7.c_2
                // Removes any pending posts of local from c0.i.
                c0.i.removeCallbacks(local)
                Unit
            }

            26 -> {
                val d = value as e.b_2
                val f = target as d.f_2
                // d.a(f) runs before E0.R0_2 is built with code 4 and returned; kind 27 does the
                // same with code 5.
                d.a(f)
                E0.R0_2(4, d, f)
            }

            27 -> {
                val d = value as e.b_2
                val f = target as d.i_2
                d.a(f)
                E0.R0_2(5, d, f)
            }

            28 -> {
                val b = original as Boolean
                val v2 = value as Function0<*>
                val p = target as Function0<*>
                AudioPermissionHandlerKt.b(v2, p, b)
            }

            else -> {
                // Any kind not matched above, including numbers past 28, takes this branch.
                val s = original as String
                val answer = value as Answer
                @Suppress("UNCHECKED_CAST")
                val listener = target as Function1<Any?, Unit>
                MultipleChoiceQuestionKt.f(answer, listener, s)
            }
        }
    }
}
