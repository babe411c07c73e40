/*
 * Captures a modifier, a float and a long and, on invoke, hands them to P3_2.r with the first
 * argument as composer and a fixed 55 passed through U0.b_2.B; the constructor's int argument is
 * not stored.
 */
package R0;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class O1_2 implements Function2 {
    public final g1.r_2 d;
    public final float e;
    public final long i;

    @Override
    public final Object invoke(Object obj, Object obj2) {
        U0.n_2 composer = (U0.n_2) obj;
        ((Integer) obj2).intValue();
        P3_2.r(
            this.d,
            this.e,
            this.i,
            composer,
            U0.b_2.B(55));
        return Unit.INSTANCE;
    }

    public O1_2(
        final g1.r_2 modifier,
        final float size,
        final long color,
        final int changed
    )       {
           this.d = modifier;
           this.e = size;
           this.i = color;
       }
}
