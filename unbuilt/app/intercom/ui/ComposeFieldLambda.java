/*
 * Stores the nine arguments of a w1_2.a call and replays that call when invoked with a composer
 * and an Integer, returning Unit. The Integer is type-checked, and the last int passed on comes
 * from the stored flags.
 */
package app.intercom.ui;

import R0.A0_2;
import R0.w1_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ComposeFieldLambda implements Function2 {

    public final g1.r_2 painter;
    public final c1.c_2 tint;
    public final c1.c_2 background;
    public final c1.c_2 content;
    public final A0_2 shape;
    public final P1.O_2 modifier;
    public final float alpha;
    public final c1.c_2 border;
    public final int flags;

    public ComposeFieldLambda(g1.r_2 painter, c1.c_2 tint, c1.c_2 background, c1.c_2 content, A0_2 shape, P1.O_2 modifier, float alpha, c1.c_2 border, int changed) {
        this.painter = painter;
        this.tint = tint;
        this.background = background;
        this.content = content;
        this.shape = shape;
        this.modifier = modifier;
        this.alpha = alpha;
        this.border = border;
        this.flags = changed;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        U0.n_2 composer = (U0.n_2) arg1;
        ((Integer) arg2).getClass();
        // The low bit of the stored flags is set before the value goes through B. For example,
        // flags 6 becomes 7, while 7 stays 7.
        int i = U0.b_2.B(flags | 1);
        c1.c_2 border = this.border;
        w1_2.a(painter, tint, background, content, shape, modifier, alpha, border, composer, i);
        return Unit.a;
    }
}
