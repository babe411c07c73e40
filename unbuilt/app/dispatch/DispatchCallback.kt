/*
 * Turns one argument into one of many small actions, chosen by the kind fixed at construction,
 * casting target and arg to whatever types that branch needs. Many branches make one call on
 * target and return Unit. Others return a value, such as true, a Boolean test, a string, or a
 * helper's result. Kind 26 builds a fresh instance with the same target and kind and calls it on
 * nested properties, so the callback also serves as its own traversal visitor.
 */
package app.dispatch

import android.adservices.measurement.MeasurementManager
import android.content.ContentValues
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.database.sqlite.SQLiteDatabase
import android.os.CancellationSignal
import android.view.View
import androidx.compose.ui.draw.ShadowGraphicsLayerElement
import com.facebook.wearable.datax.LocalChannel
import java.util.ArrayList
import org.json.JSONArray

// Single-argument callback whose work is picked by [kind].
class DispatchCallback(val target: Any?, val kind: Int) : (Any?) -> Any? {

    /**
     * The kind decides both the casts and the return value. Any kind without its own branch goes
     * to the else branch, which casts arg as m0.r_2.
     */
    override fun invoke(arg: Any?): Any? = when (kind) {
        0 -> {
            ((target as A4.j_2).i as lb.j0_2).d(null)
            Unit
        }

        1 -> {
            (target as A4.w1_2).d.o(null, false)
            Unit
        }

        2 -> {
            (target as Db.g_2).H = true
            Unit
        }

        3 -> {
            val node = arg as E1.a_2
            if (node.O()) {
                // M() runs before the entries of node.a().i are read, and only when node.a().b is
                // set; a node whose O() is false is left untouched.
                if (node.a().b) {
                    node.M()
                }
                val participants = target as E1.K_2
                // Each owner in node.a().i is registered against node.g() with its pass count.
                // After that, the P chain is climbed from node.g().P up to, but not including, the
                // g() of participants.a. At each ancestor, every owner that participants.b returns
                // is registered again, with the count from participants.c.
                for ((owner, pass) in node.a().i) {
                    E1.K_2.a(participants, owner as C1.a_2, (pass as Number).toInt(), node.g())
                }
                // P!! throws if a null parent is reached before the stop node, so node.g() must
                // lie below the g() of participants.a.
                var ancestor = node.g().P!!
                while (ancestor != (participants.a as E1.a_2).g()) {
                    for (owner in participants.b(ancestor).keys) {
                        E1.K_2.a(participants, owner, participants.c(ancestor, owner), ancestor)
                    }
                    ancestor = ancestor.P!!
                }
            }
            Unit
        }

        // Returns true after the call, so a caller testing the result sees success for every
        // input.
        4 -> {
            (target as W0.e_2).b(arg as g1.p_2)
            true
        }

        5 -> (target as j0.x_2).a((arg as M1.o_2).g)

        6 -> F1.P_2.d(arg as M1.o_2, target as Resources)

        7 -> {
            // Copies the incoming Configuration, so the stored value does not change if the caller
            // later mutates its own object.
            val configuration = Configuration(arg as Configuration)
            (target as U0.c0_2).value = configuration
            Unit
        }

        8 -> E0.S_2(target as F1.u0_2, 1)

        9 -> {
            // F1.B0_2.b is one shared atomic flag. Across all instances, only the call that flips
            // it from false to true reaches n(Unit); every later call does nothing.
            if (F1.B0_2.b.compareAndSet(false, true)) {
                (target as kb.j_2).n(Unit)
            }
            Unit
        }

        10 -> {
            val scope = arg as p1.e_2
            val canvas = scope.g0().f()
            val onDraw = (target as F1.C0_2).v
            // Nothing is drawn when v is null.
            onDraw?.invoke(canvas, scope.g0().i as q1.b_2)
            Unit
        }

        11 -> {
            val node = arg as U1.n_2
            // Any pending node.b is applied through a() and then cleared. Only after that is node
            // removed from registry.d.
            val pending = node.b
            if (pending != null) {
                node.a(pending)
                node.b = null
            }
            val registry = target as F1.E0_2
            val entries = registry.d
            val items = entries.d
            val size = entries.i
            var index = 0
            // Linear search over the first i entries. index becomes -1 when node is absent.
            // Example: size 3 with node in slot 1 gives index 1, so m(1) is called.
            while (true) {
                if (index >= size) {
                    index = -1
                    break
                }
                if (items[index] == node) {
                    break
                }
                index++
            }
            val remaining = registry.d
            if (index >= 0) {
                remaining.m(index)
            }
            // This check runs even when node was not found, so an already empty list invokes
            // registry.b again.
            if (remaining.i == 0) {
                registry.b.invoke()
            }
            Unit
        }

        // Returns whatever G4.b_2 gives for the MeasurementManager obtained from the context.
        12 -> {
            val context = target as Context
            val manager = MeasurementManager.get(context)
            G4.b_2(manager)
        }

        13 -> {
            // A null throwable leaves the signal alone; any non-null one cancels it.
            if (arg as Throwable? != null) {
                (target as CancellationSignal).cancel()
            }
            Unit
        }

        14 -> {
            M1.v_2.e(arg as M1.x_2, (target as M1.h_2).a)
            Unit
        }

        15 -> {
            M1.v_2.b(target as String, arg as M1.x_2)
            Unit
        }

        // Appends the value produced by target to the given list and returns true.
        16 -> {
            (arg as MutableList<Any?>).add((target as y0.a0_2).invoke())
            true
        }

        20 -> {
            val cancelled = arg as Boolean
            val owner = target as E1.g0_2
            synchronized(owner.d) {
                // The choice is made under owner.d's lock. q_2 is used when cancelled. p_2 is used
                // when owner.f is present, has e set and a() returns true. Otherwise s is used.
                // The result goes to owner.l while the lock is still held.
                val transition: ga.u_2 = if (cancelled) {
                    ga.q_2(null)
                } else {
                    val currentContent = owner.f as aa.a_2?
                    if (currentContent != null && currentContent.e && currentContent.a()) {
                        ga.p_2(null)
                    } else {
                        ga.s(null)
                    }
                }
                owner.l(transition)
            }
            Unit
        }

        21 -> {
            val entry = arg as Map.Entry<*, *>
            val names = target as Collection<*>
            val view = entry.value as View
            // Returns whether the collection contains the value A2.O_2.d yields for the entry's
            // View; the entry's key is not used.
            names.contains(A2.O_2.d(view))
        }

        22 -> {
            (target as E1.J_2).c0(arg as b2.c_2)
            Unit
        }

        // Prints (this) for the target itself instead of calling its toString. Kinds 24 and 25
        // follow the same rule for their own target types.
        23 -> if (arg === (target as j0.E_2)) "(this)" else arg.toString()

        24 -> if (arg === (target as j0.F_2)) "(this)" else arg.toString()

        25 -> if (arg === (target as j0.J_2)) "(this)" else arg.toString()

        26 -> {
            val scopeProperty = arg as j1.f_2
            // Returns SkipSubtreeAndContinueTraversal when d.M is false. Otherwise O is visited
            // with a fresh kind-26 callback. Only if that visit answers ContinueTraversal are O
            // and the callback handed to E1.f_2.C. O and N are then cleared either way.
            if (!scopeProperty.d.M) {
                E1.G0_2.SkipSubtreeAndContinueTraversal
            } else {
                scopeProperty.O?.let { focusProperties ->
                    val callback = DispatchCallback(target as h4.i_2, 26)
                    if (callback(focusProperties) == E1.G0_2.ContinueTraversal) {
                        E1.f_2.C(focusProperties, callback)
                    }
                }
                scopeProperty.O = null
                scopeProperty.N = null
                E1.G0_2.ContinueTraversal
            }
        }

        27 -> {
            val graphicsLayer = arg as app.media.L_2
            target as ShadowGraphicsLayerElement
            // d is scaled by graphicsLayer.b() before it is passed to h; for example, d = 4 and
            // b() = 2.5 give 10. The other four values are copied unchanged.
            val elevationPx = target.d * graphicsLayer.b()
            graphicsLayer.h(elevationPx)
            graphicsLayer.i(target.e)
            graphicsLayer.e(target.i)
            graphicsLayer.d(target.v)
            graphicsLayer.k(target.w)
            Unit
        }

        // Compares with equals, not identity.
        28 -> arg == target

        else -> {
            val interactive = arg as m0.r_2
            // b and a are clamped into 0..1, and c and d into -0.5..0.5, before the point is
            // built. For example, b = 1.3 becomes 1.0 and c = -0.8 becomes -0.5.
            val boundedTouchPoint = app.media.K_2.b(
                interactive.b.coerceIn(0.0f, 1.0f),
                interactive.c.coerceIn(-0.5f, 0.5f),
                interactive.d.coerceIn(-0.5f, 0.5f),
                interactive.a.coerceIn(0.0f, 1.0f),
                o1.d_2.x
            )

            // The point is combined with target through n1.q_2.a, and the result is wrapped in a
            // new n1.q_2, which is returned.
            n1.q_2(n1.q_2.a(boundedTouchPoint, target as o1.c_2))
        }
    }
}
