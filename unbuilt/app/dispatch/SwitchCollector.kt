/*
 * Routes each value this collector receives to one of nine handlers, chosen by the kind fixed at
 * construction. The target is cast to the type that handler needs, so a target that does not match
 * its kind fails with ClassCastException on the first emit.
 */
package app.dispatch

import android.os.Build
import android.view.View

// Collector whose handling of each value is picked by [kind].
class SwitchCollector(
    val target: Any?,
    val kind: Int
) : lb.h_2 {

    /**
     * Fixes kind at 1, so every emitted value goes straight to the channel's m.
     */
    constructor(channel: kb.A_2) : this(channel, 1)

    suspend fun emitAndRecord(value: IndexedValue<*>) {
        ((target as A4.j_2).i as lb.j0_2).emit(value)
        ((target as A4.j_2).e as A4.x_2).H(value)
    }

    suspend fun sendEvent(event: A4.h0_2) {
        try {
            (target as A4.w1_2).d.m(event)
        } catch (ignored: kb.t_2) {
            // A send that fails with kb.t_2 is dropped.
        }
    }

    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> emitAndRecord(value as IndexedValue<*>)

            1 -> (target as kb.A_2).m(value)

            2 -> sendEvent(value as A4.h0_2)

            3 -> (target as kb.j_2).n(value as Unit)

            4 -> (target as B4.c_2).e.value = value as A4.s

            5 -> (target as F1.H0_2).d.f((value as Number).toFloat())

            6 -> {
                val owner = target as K2.O_2
                if (owner.h.m() !is K2.a0_2) {
                    K2.O_2.g(owner, true)
                }
            }

            7 -> {
                val inputHost = target as N0.o_2
                // startStylusHandwriting exists only from API 34, so on older devices the value is
                // ignored.
                if (Build.VERSION.SDK_INT >= 34) {
                    inputHost.k().startStylusHandwriting(inputHost.e as View)
                }
            }

            8 -> (target as Z8.K_2).c.set(value as Z8.x_2)

            else -> (target as z2.a_2).accept(value)
        }
    }
}
