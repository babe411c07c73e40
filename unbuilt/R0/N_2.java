/*
 * Defers one of three calls until invoke. Each constructor fixes d and stores its arguments in the
 * same ten fields, but under different types. invoke then switches on d, casts the fields back to
 * the types that branch expects and forwards them, always passing the first argument, cast to
 * U0.n_2, as the composer. Kind 0 returns Unit after calling P3_2.q, while the other kinds return
 * what their Intercom SDK function returns.
 */
package R0;

import io.intercom.android.sdk.m5.conversation.states.GroupingPosition;
import io.intercom.android.sdk.m5.conversation.ui.components.row.FinAnswerRowKt;
import io.intercom.android.sdk.models.Part;
import io.intercom.android.sdk.views.compose.AttributeCollectorCardKt;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class N_2 implements Function2 {
    /**
     * Picks the branch in invoke: 0 goes to P3_2.q, 1 to FinAnswerRowKt.c, and any other value,
     * here 2, goes to AttributeCollectorCardKt.c.
     */
    public final int d;
    public final g1.r_2 e;
    public final Object v;
    public final Object F;
    public final Object G;
    public final Object H;
    public final boolean i;
    /**
     * Declared as La.g_2 but filled with a Function1 or an Xa.d_2, so both of those types must be
     * assignable to La.g_2; invoke casts it back before use.
     */
    public final La.g_2 I;
    public final int w;
    public final int E;

    /**
     * Sets kind 2, and the three lists go into v, F and G in argument order; they must stay in
     * those fields because the default branch reads them in that order.
     */
    public N_2(
        final g1.r_2 modifier,
        final List list,
        final List list1,
        final List list2,
        final String str,
        final boolean enabled,
        final Function1 function1,
        final int changed,
        final int defaults
    ) {
        d = 2;
        this.e = modifier;
        this.v = list;
        this.F = list1;
        this.G = list2;
        this.H = str;
        this.i = enabled;
        this.I = function1;
        this.w = changed;
        this.E = defaults;
    }

    public N_2(
        final Part part,
        final GroupingPosition groupingPosition,
        final g1.r_2 modifier,
        final String str,
        final Function1 function1,
        final boolean enabled,
        final Function0 function0,
        final int changed,
        final int defaults
    ) {
        d = 1;
        this.F = part;
        this.G = groupingPosition;
        this.e = modifier;
        this.H = str;
        this.I = function1;
        this.i = enabled;
        this.v = function0;
        this.w = changed;
        this.E = defaults;
    }

    /**
     * Sets kind 0; onClick goes into v, which kind 1 also reads as a Function0, while shape,
     * colors and padding take F, G and H.
     */
    public N_2(
        final Function0 onClick,
        final g1.r_2 modifier,
        final boolean enabled,
        final app.media.O_2 shape,
        final H_2 colors,
        final u0.g0_2 contentPadding,
        final Xa.d_2 content,
        final int changed,
        final int defaults
    ) {
        this.d = 0;
        this.v = onClick;
        this.e = modifier;
        this.i = enabled;
        this.F = shape;
        this.G = colors;
        this.H = contentPadding;
        this.I = content;
        this.w = changed;
        this.E = defaults;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        U0.n_2 composer;
        switch (this.d) {
            case 0: {
                composer = (U0.n_2) obj;
                ((Integer) obj2).intValue();
                // w gets bit 0 set before it goes through U0.b_2.B, so w = 6 becomes 7, while E
                // passes unchanged; the int argument is unboxed here but not forwarded.
                P3_2.q(
                    (Function0) this.v,
                    this.e,
                    this.i,
                    (app.media.O_2) this.F,
                    (H_2) this.G,
                    (u0.g0_2) this.H,
                    (Xa.d_2) this.I,
                    composer,
                    U0.b_2.B(this.w | 1),
                    this.E);
                return Unit.INSTANCE;
            }

            case 1: {
                composer = (U0.n_2) obj;
                int intValue = (Integer) obj2;
                // Unlike kind 0, w and E pass through untouched, and the unboxed second argument
                // is appended after the composer.
                return FinAnswerRowKt.c(
                    (Part) this.F,
                    (GroupingPosition) this.G,
                    this.e,
                    (String) this.H,
                    (Function1) this.I,
                    this.i,
                    (Function0) this.v,
                    this.w,
                    this.E,
                    composer,
                    intValue);
            }
            default: {
                composer = (U0.n_2) obj;
                int intValue = (Integer) obj2;
                return AttributeCollectorCardKt.c(
                    this.e,
                    (List) this.v,
                    (List) this.F,
                    (List) this.G,
                    (String) this.H,
                    this.i,
                    (Function1) this.I,
                    this.w,
                    this.E,
                    composer,
                    intValue);
            }
        }
    }
}
