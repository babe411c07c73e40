/*
 * Holds ten values given at construction and, each time it is invoked with a composer and an
 * integer, passes nine of those values, the composer and an int derived from the tenth to w1_2.j,
 * then returns Unit.
 */
package R0;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Captures the arguments for w1_2.j so it can run later with a supplied composer.
 */
public final class P0_2 implements Function2 {
    public final g1.r_2 d;
    public final boolean e;
    public final boolean i;
    public final boolean v;
    public final String w;
    public final Function0 E;
    public final Function0 F;
    public final Function0 G;
    public final A0_2 H;
    /**
     * Passed on with its lowest bit set on each invoke, but the stored value itself is never
     * changed.
     */
    public final int I;

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The cast throws ClassCastException if obj is not a U0.n_2. The integer argument on the
        // next line is unboxed and then ignored.
        U0.n_2 composer = (U0.n_2) obj;
        ((Integer) obj2).intValue();
        // Arguments keep the constructor's order. The int has its low bit forced on before
        // U0.b_2.B, so 0 goes in as 1 and 6 as 7.
        w1_2.j(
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

    /**
     * Only assigns fields with no checks, so null values are kept as given.
     */
    public P0_2(
    final g1.r_2 modifier,
    final boolean enabled,
    final boolean selected,
    final boolean visible,
    final String str,
    final Function0 function0,
    final Function0 function01,
    final Function0 function02,
    final A0_2 colors,
    final int changed
) {

           this.d = modifier;
           this.e = enabled;
           this.i = selected;
           this.v = visible;
           this.w = str;
           this.E = function0;
           this.F = function01;
           this.G = function02;
           this.H = colors;
           this.I = changed;

    }
}
