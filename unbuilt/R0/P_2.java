/*
 * Defers one of four calls until invoke, chosen by d: kinds 0 and 1 go to P3_2.b and P3_2.d, kind
 * 2 to L.h_2.b, and any other value to L.h_2.c. All three constructors fill the same ten object
 * and flag fields, but which field holds which argument differs by constructor, so each branch
 * casts its fields back in a matching order. invoke casts its first argument to U0.n_2 and derives
 * one changed value from G before branching, and every branch returns Unit.
 */
package R0;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class P_2 implements Function2 {
    public final int d;
    public final g1.r_2 i;
    public final Object e;
    public final Object w;
    /**
     * I, J, E, K and w change roles by kind; for example, w is padding for kind 2, arrangement for
     * kind 3, and shape for kinds 0 and 1.
     */
    public final Object I;
    public final Object J;
    public final Object E;
    public final boolean v;
    public final Object K;
    public final La.g_2 F;
    public final int G;
    public final int H;

    public P_2(final g1.r_2 modifier, final w0.t_2 state, final u0.e0_2 padding, final u0.l_2 layout, final g1.h_2 alignment, final q0.k config, final boolean enabled, final o0.s style, final Function1 onChange, final int changed, final int defaults) {
        this.d = 2;
        this.i = modifier;
        this.e = state;
        this.w = padding;
        this.I = layout;
        this.J = alignment;
        this.E = config;
        this.v = enabled;
        this.K = style;
        this.F = onChange;
        this.G = changed;
        this.H = defaults;
    }

    /**
     * Kind 3 stores padding in K instead of w and style in E instead of K, which matches what the
     * default branch reads.
     */
    public P_2(final g1.r_2 modifier, final w0.t_2 state, final u0.g0_2 padding, final u0.i_2 arrangement, final g1.i_2 alignment, final q0.N_2 config, final boolean enabled, final o0.s style, final Function1 onChange, final int changed, final int defaults) {
        this.d = 3;
        this.i = modifier;
        this.e = state;
        this.K = padding;
        this.w = arrangement;
        this.I = alignment;
        this.J = config;
        this.v = enabled;
        this.E = style;
        this.F = onChange;
        this.G = changed;
        this.H = defaults;
    }

    /**
     * The caller supplies the kind, and the switch expects 0 or 1. colors, elevation and extra
     * stay plain Object until their branch casts them.
     */
    public P_2(final Function0 onClick, final g1.r_2 modifier, final boolean enabled, final app.media.O_2 shape, final Object colors, final Object elevation, final o0.B_2 border, final Object extra, final Xa.d_2 content, final int changed, final int defaults, final int kind) {
        this.d = kind;
        this.e = onClick;
        this.i = modifier;
        this.v = enabled;
        this.w = shape;
        this.I = colors;
        this.J = elevation;
        this.E = border;
        this.K = extra;
        this.F = content;
        this.G = changed;
        this.H = defaults;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        U0.n_2 composer = (U0.n_2) obj;
        ((Integer) obj2).intValue();
        // Computed once for all branches: G gets bit 0 set before U0.b_2.B, so G = 2 gives B(3),
        // while H passes unchanged.
        int changed = U0.b_2.B(this.G | 1);

        switch (this.d) {
            case 0: {
                P3_2.b((Function0) this.e, this.i, this.v, (app.media.O_2) this.w, (H_2) this.I, (M_2) this.J, (o0.B_2) this.E, (u0.g0_2) this.K,
                    (Xa.d_2) this.F,
                    composer, changed, this.H);
                return Unit.INSTANCE;
            }
            case 1: {
                P3_2.d((Function0) this.e, this.i, this.v, (app.media.O_2) this.w, (T_2) this.I, (W_2) this.J, (o0.B_2) this.E, (s0.j_2) this.K,
                    (Xa.d_2) this.F,
                    composer, changed, this.H);
                return Unit.INSTANCE;
            }
            case 2: {
                L.h_2.b(this.i, (w0.t_2) this.e, (u0.e0_2) this.w, (u0.l_2) this.I, (g1.h_2) this.J,
                    (q0.k) this.E, this.v, (o0.s) this.K, (Function1) this.F, composer, changed, this.H);
                return Unit.INSTANCE;
            }
            default: {
                L.h_2.c(this.i, (w0.t_2) this.e, (u0.g0_2) this.K, (u0.i_2) this.w, (g1.i_2) this.I,
                    (q0.N_2) this.J, this.v, (o0.s) this.E, (Function1) this.F, composer, changed, this.H);
                return Unit.INSTANCE;
            }
        }
    }

}
