/*
 * Replays one Y3_2.b call with seven stored arguments when invoked with a composer and an int
 * change mask. Before drawing, it asks the composer through P whether the body must run, and calls
 * S on the composer when it need not.
 */
package app.intercom.ui;

import R0.Y3_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ComposableSlotLambda implements Function2 {

    public final int flags;
    public final c1.c_2 leading;
    public final c1.c_2 center;
    public final c1.c_2 trailing;
    public final c1.c_2 bottom;
    public final S0.i0_2 shape;
    public final c1.c_2 colors;

    public ComposableSlotLambda(int flags, c1.c_2 leading, c1.c_2 center, c1.c_2 trailing, c1.c_2 bottom, S0.i0_2 shape, c1.c_2 colors) {
        this.flags = flags;
        this.leading = leading;
        this.center = center;
        this.trailing = trailing;
        this.bottom = bottom;
        this.shape = shape;
        this.colors = colors;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        U0.n_2 $composer = (U0.n_2) arg1;
        int changed = ((Number) arg2).intValue();
        // shouldRun is false only when the two low bits equal 2. For example, changed 2 gives
        // false, while 0, 1 and 3 give true.
        boolean shouldRun = (changed & 3) != 2;
        int forced = changed & 1;
        U0.s composer = (U0.s) $composer;
        // Skips the content when the composer reports nothing has changed.
        if (composer.P(forced, shouldRun)) {
            // The final argument is the fixed value 0, regardless of changed.
            Y3_2.b(
                    flags,
                    leading,
                    center,
                    trailing,
                    bottom,
                    shape,
                    colors,
                    composer,
                    0
            );
        } else {
            composer.S();
        }
        return Unit.a;
    }
}
