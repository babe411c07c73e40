/*
 * Two shared instances both call S_2.D with values read from the constraints by b2.a_2.j and
 * b2.a_2.i. The only difference between them is the A0.c_2 block they pass.
 */
package app.intercom.ui;

import C1.P_2;
import C1.Q;
import C1.S_2;

import java.util.List;

public final class SizedMeasurePolicy implements P_2 {
    public static final SizedMeasurePolicy Wide = new SizedMeasurePolicy(0);
    public static final SizedMeasurePolicy Narrow = new SizedMeasurePolicy(1);
    public final int mode;

    public SizedMeasurePolicy(int mode) {
        this.mode = mode;
    }

    @Override
    public final Q e(S_2 measure, List measurables, long constraints) {
        switch (this.mode) {
            case 0: {
                // Mode 0 passes A0.c_2(2). Any other mode, not just 1, takes the default branch
                // and passes A0.c_2(4).
                return S_2.D(measure, b2.a_2.j(constraints), b2.a_2.i(constraints), new A0.c_2(2));
            }
            default: {
                return S_2.D(measure, b2.a_2.j(constraints), b2.a_2.i(constraints), new A0.c_2(4));
            }
        }
    }
}
