/*
 * Holds nine values and an int. When invoked, it passes the nine values to w1_2.g in field order,
 * with the first argument as composer and I, with bit 0 set, passed through U0.b_2.B; the second
 * argument is unboxed but not forwarded.
 */
package R0;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.ranges.IntRange;

public final class Q0_2 implements Function2 {
    public final w0.t_2 d;
    /**
     * Kept as a boxed Long, so a null from the constructor reaches w1_2.g unchanged.
     */
    public final Long e;
    public final Function1 i;
    public final Function1 v;
    public final S0.L_2 w;
    public final IntRange E;
    public final I0_2 F;
    public final D0_2 G;
    public final A0_2 H;
    public final int I;

    @Override
    public final Object invoke(Object obj, Object obj2) {
        U0.n_2 composer = (U0.n_2) obj;
        ((Integer) obj2).intValue();
        w1_2.g(
                            this.d,
                            this.e,
                            this.i,
                            this.v,
                            this.w,
                            this.E,
                            this.F,
                            this.G,
                            this.H,
                            composer,
                            U0.b_2.B(this.I | 1));
        return Unit.INSTANCE;
    }

    public Q0_2(
    final w0.t_2 state,
    final Long selection,
    final Function1 function1,
    final Function1 function12,
    final S0.L_2 config,
    final IntRange range,
    final I0_2 formatter,
    final D0_2 validator,
    final A0_2 colors,
    final int changed
)       {
           this.d = state;
           this.e = selection;
           this.i = function1;
           this.v = function12;
           this.w = config;
           this.E = range;
           this.F = formatter;
           this.G = validator;
           this.H = colors;
           this.I = changed;
       }
}
