/*
 * Replays one w1_2.d call with the stored color, two long values, stroke width and track color
 * when invoked with a composer and an Integer, and returns Unit.
 */
package app.intercom.ui;

import R0.w1_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ProgressIndicatorLambda implements Function2 {

    public final c1.c_2 color;
    public final long start;
    public final long end;
    public final float strokeWidth;
    public final c1.c_2 trackColor;
    public final int flags;

    public ProgressIndicatorLambda(c1.c_2 color, long start, long end, float strokeWidth, c1.c_2 trackColor, int flags) {
        this.color = color;
        this.start = start;
        this.end = end;
        this.strokeWidth = strokeWidth;
        this.trackColor = trackColor;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        U0.n_2 composer = (U0.n_2) arg1;
        ((Integer) arg2).getClass();
        // The last value passed on comes from the stored flags with the low bit set, so 4 becomes
        // 5. arg2 plays no part in it.
        int i = U0.b_2.B(flags | 1);
        c1.c_2 trackColor = this.trackColor;
        w1_2.d(color, start, end, strokeWidth, trackColor, composer, i);
        return Unit.a;
    }
}
