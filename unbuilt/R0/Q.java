/*
 * Runs one of three bodies, chosen by d. Each body first checks the int argument through
 * composerImpl.P and calls composerImpl.S instead when the check is false. Kind 0 reads a text
 * style from composerImpl.j(M5_2.a) and passes it to S0.S_2.d with e and content built by
 * c1.d_2.d. Kind 1 builds colors from e and a remembered click callback for P3_2.q. Other kinds
 * pass e and both objects to S0.u0_2.b.
 */
package R0;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class Q implements Function2 {
    public final int d;
    public final long e;
    public final Object i;
    public final Object v;

    @Override
    public final Object invoke(Object obj, Object obj2) {
        U0.n_2 composer;

        switch (this.d) {
            case 0: {
                composer = (U0.n_2) obj;
                int intValue = ((Number) obj2).intValue();
                U0.s composerImpl = (U0.s) composer;
                // The second argument to P is true unless the low two bits equal exactly 2, so 2
                // and 6 give false while 0, 1 and 3 give true.
                if (composerImpl.P(intValue & 1, (intValue & 3) != 2)) {
                    P1.O_2 textStyle = ((L5_2) composerImpl.j(M5_2.a)).m;
                    // In this kind, i and v must be a u0.g0_2 and an Xa.d_2; they are wrapped in a
                    // J0.n_2 and passed to c1.d_2.d with the constant 417635459.
                    c1.c_2 content = c1.d_2.d(417635459, new J0.n_2(1, (u0.g0_2) this.i, (Xa.d_2) this.v), composerImpl);
                    S0.S_2.d(
                        this.e,
                        textStyle,
                        content,
                        composerImpl,
                        384);
                } else {
                    composerImpl.S();
                }
                return Unit.INSTANCE;
            }
            case 1: {
                composer = (U0.n_2) obj;
                int intValue = ((Number) obj2).intValue();
                U0.s composerImpl = (U0.s) composer;
                if (composerImpl.P(intValue & 1, (intValue & 3) != 2)) {
                    u0.g0_2 contentPadding = I_2.a;
                    H_2 colors = I_2.f(0L, this.e, composerImpl, 13);
                    m4_2 state = (m4_2) this.i;
                    boolean changed = composerImpl.f(state);
                    // Remember the click callback unless the state changed
                    Object onClick = composerImpl.M();
                    // The stored value is replaced when composerImpl.f(state) is true or the slot
                    // holds U0.m_2.a, and the new o4_2 is saved with j0.
                    if (changed || onClick == U0.m_2.a) {
                        onClick = new o4_2(state, 1);
                        composerImpl.j0(onClick);
                    }
                    P3_2.q(
                        (Function0) onClick,
                        null,
                        false,
                        null,
                        colors,
                        null,
                        c1.d_2.d(521110564, new p1_2((String) this.v, 2), composerImpl),
                        composerImpl,
                        805306368,
                        494);
                } else {
                    composerImpl.S();
                }
                return Unit.INSTANCE;
            }
            default: {
                composer = (U0.n_2) obj;
                int intValue = ((Number) obj2).intValue();
                U0.s composerImpl = (U0.s) composer;
                if (composerImpl.P(intValue & 1, (intValue & 3) != 2)) {
                    S0.u0_2.b(
                        this.e,
                        (P1.O_2) this.i,
                        (c1.c_2) this.v,
                        composerImpl,
                        0);
                } else {
                    composerImpl.S();
                }
                return Unit.INSTANCE;
            }
        }
    }

    /**
     * The types of first and second depend on kind: u0.g0_2 and Xa.d_2 for 0, m4_2 and String for
     * 1, and P1.O_2 and c1.c_2 otherwise.
     */
    public Q(
        final int kind,
        final long color,
        final Object first,
        final Object second) {
        this.d = kind;
        this.e = color;
        this.i = first;
        this.v = second;
    }
}
