/*
 * Defers one of two calls until invoke. The first constructor sets d to 0 for P3_2.m, and the
 * second sets d to 1 for FinAnswerRowKt.e; both store their arguments in the same fields under
 * different types. invoke casts the first argument to U0.n_2 as the composer, casts each field
 * back to the type its branch expects and forwards it. Kind 0 returns Unit, and the other kind
 * returns the result of FinAnswerRowKt.e.
 */
package R0;

import io.intercom.android.sdk.m5.conversation.ui.components.row.FinAnswerRowKt;
import io.intercom.android.sdk.models.AiAnswerInfo;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class O_2 implements Function2 {
    public final int d;
    public final Object F;
    public final Object G;
    public final g1.r_2 e;
    public final Object H;
    public final Object I;
    public final Object J;
    public final boolean i;
    public final Function0 v;
    public final int w;
    public final int E;

    @Override
    public final Object invoke(Object obj, Object obj2) {
        U0.n_2 composer;
        // Only 0 is tested; every other value of d, including 1, takes the default branch, which
        // expects the field types set by the second constructor.
        switch (this.d) {
            case 0: {
                composer = (U0.n_2) obj;
                ((Integer) obj2).intValue();
                // v is used directly as the click callback because it is declared as Function0 in
                // both kinds; w gets bit 0 set first, so 4 becomes 5.
                P3_2.m(
                    this.v,
                    this.e,
                    this.i,
                    (app.media.O_2) this.F,
                    (H_2) this.G,
                    (o0.B_2) this.H,
                    (u0.g0_2) this.I,
                    (Xa.d_2) this.J,
                    composer,
                    U0.b_2.B(this.w | 1),
                    this.E);
                return Unit.INSTANCE;
            }

            default: {
                composer = (U0.n_2) obj;
                int intValue = (Integer) obj2;
                return FinAnswerRowKt.e(
                    (List) this.F,
                    (String) this.G,
                    this.e,
                    (String) this.H,
                    (Long) this.I,
                    (AiAnswerInfo) this.J,
                    this.i,
                    this.v,
                    this.w,
                    this.E,
                    composer,
                    intValue);
            }
        }
    }

    public O_2(
    final Function0 onClick,
    final g1.r_2 modifier,
    final boolean enabled,
    final app.media.O_2 shape,
    final H_2 colors,
    final o0.B_2 border,
    final u0.g0_2 contentPadding,
    final Xa.d_2 content,
    final int changed,
    final int defaults)
{
    this.d = 0;
    this.v = onClick;
    this.e = modifier;
    this.i = enabled;
    this.F = shape;
    this.G = colors;
    this.H = border;
    this.I = contentPadding;
    this.J = content;
    this.w = changed;
    this.E = defaults;
}

public O_2(
    final List list,
    final String str,
    final g1.r_2 modifier,
    final String str1,
    final Long time,
    final AiAnswerInfo aiAnswerInfo,
    final boolean enabled,
    final Function0 function0,
    final int changed,
    final int defaults)
{
    this.d = 1;
    this.F = list;
    this.G = str;
    this.e = modifier;
    this.H = str1;
    this.I = time;
    this.J = aiAnswerInfo;
    this.i = enabled;
    this.v = function0;
    this.w = changed;
    this.E = defaults;
}


}
