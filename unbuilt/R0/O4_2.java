/*
 * Holds fifteen constructor arguments. When invoked, it forwards thirteen of them unchanged to
 * R4_2.b, with the first argument cast to U0.n_2, followed by the two int fields, each passed
 * through U0.b_2.B.
 */
package R0;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class O4_2 implements Function2 {
    public final Function2 d;
    /**
     * Seven fields share the type c1.c_2, so swapping two still compiles; R4_2.b receives them
     * strictly in the order e, i, v, w, E, F, then J and K.
     */
    public final c1.c_2 e;
    public final c1.c_2 i;
    public final c1.c_2 v;
    public final c1.c_2 w;
    public final c1.c_2 E;
    public final c1.c_2 F;
    public final boolean G;
    public final S4_2 H;
    public final S0.t0_2 I;
    public final c1.c_2 J;
    public final c1.c_2 K;
    public final u0.e0_2 L;
    public final int M;
    public final int N;

    @Override
    public final Object invoke(Object obj, Object obj2) {
        U0.n_2 composer = (U0.n_2) obj;
        ((Integer) obj2).intValue();
        // Only M has bit 0 set before U0.b_2.B, so with M = 0 and N = 0 the calls get 1 and 0. The
        // order of the thirteen fields must match R4_2.b's parameters, because only position ties
        // them together.
        R4_2.b(
            this.d,
            this.e,
            this.i,
            this.v,
            this.w,
            this.E,
            this.F,
            this.G,
            this.H,
            this.I,
            this.J,
            this.K,
            this.L,
            composer,
            U0.b_2.B(this.M | 1),
            U0.b_2.B(this.N));
        return Unit.INSTANCE;
    }

    public O4_2(
        final Function2 textField,
        final c1.c_2 label,
        final c1.c_2 placeholder,
        final c1.c_2 leading,
        final c1.c_2 trailing,
        final c1.c_2 prefix,
        final c1.c_2 suffix,
        final boolean singleLine,
        final S4_2 position,
        final S0.t0_2 progress,
        final c1.c_2 container,
        final c1.c_2 supporting,
        final u0.e0_2 padding,
        final int changed,
        final int changed1
    )       {
           this.d = textField;
           this.e = label;
           this.i = placeholder;
           this.v = leading;
           this.w = trailing;
           this.E = prefix;
           this.F = suffix;
           this.G = singleLine;
           this.H = position;
           this.I = progress;
           this.J = container;
           this.K = supporting;
           this.L = padding;
           this.M = changed;
           this.N = changed1;
       }
}
