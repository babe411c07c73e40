/*
 * Acts as a three-argument measure function. It derives two paddings from stored state values and
 * the incoming constraints, measures the single child under adjusted constraints, and lays it out
 * at the child's d by e size.
 */
package app.intercom.ui;

public final class MeasurePolicyLambda implements Xa.d_2 {
    public final boolean rtl;
    public final U0.a0_2 startPadding;
    public final U0.a0_2 endPadding;

    public MeasurePolicyLambda(boolean rtl, U0.a0_2 startPadding, U0.a0_2 endPadding) {
        this.rtl = rtl;
        this.startPadding = startPadding;
        this.endPadding = endPadding;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2, Object arg3) {
        C1.S_2 $this$measure = (C1.S_2) arg1;
        C1.O_2 measurable = (C1.O_2) arg2;
        long constraints = ((b2.a_2) arg3).a;
        int startPadding = b2.b_2.g(((U0.h0_2) this.startPadding).e(), constraints);
        int endPadding = b2.b_2.f(((U0.h0_2) this.endPadding).e(), ((b2.a_2) arg3).a);
        // When rtl is true, both width bounds become startPadding, which fixes the width.
        // Otherwise the bounds from b2.a_2.j and h pass through unchanged.
        int minWidth = this.rtl ? startPadding : b2.a_2.j(constraints);
        int maxWidth = this.rtl ? startPadding : b2.a_2.h(constraints);
        long placeableConstraints = b2.a_2.a(((b2.a_2) arg3).a, minWidth, maxWidth, 0, endPadding, 4);
        C1.c0_2 placeable = measurable.D(placeableConstraints);

        return C1.S_2.E($this$measure, placeable.d, placeable.e, new B5.s(placeable, 6));
    }
}
