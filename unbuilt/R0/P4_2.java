/*
 * Holds ten values for a three-argument invoke that receives a Function2, a composer and an int.
 * It adjusts the int, checks it through composerImpl.P, and then either forwards the stored values
 * and the received Function2 to M4_2.a.b or calls composerImpl.S.
 */
package R0;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class P4_2 implements Xa.d_2 {
    public final String d;
    public final boolean e;
    public final boolean i;
    public final P3.b_2 v;
    public final s0.j_2 w;
    public final Function2 E;
    public final Function2 F;
    public final c1.c_2 G;
    public final app.media.O_2 H;
    public final I4_2 I;

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        Function2 function2 = (Function2) obj;
        U0.n_2 composer = (U0.n_2) obj2;
        int intValue = ((Number) obj3).intValue();
        // Only when bits 1 and 2 are both clear does it add 4 or 2, depending on
        // composerImpl.h(function2); for example, 0 with h returning true gives 4.
        if ((intValue & 6) == 0) {
            intValue |= ((U0.s) composer).h(function2) ? 4 : 2;
        }
        int i = intValue;
        U0.s composerImpl = (U0.s) composer;
        // The second argument to P is false only when bits 0, 1 and 4 together equal exactly 18;
        // the 4 from the example gives true.
        if (composerImpl.P(i & 1, (i & 19) != 18)) {
            M4_2.a.b(
                this.d,
                function2,
                this.e,
                this.i,
                this.v,
                this.w,
                this.E,
                this.F,
                this.G,
                this.H,
                this.I,
                null,
                null,
                composerImpl,
                i << 3 & 112,
                100663296,
                196608);
        } else {
            composerImpl.S();
        }
        return Unit.INSTANCE;
    }

    public P4_2(
final String str,
final boolean enabled,
final boolean singleLine,
final P3.b_2 transformation,
final s0.j_2 interactionSource,
final Function2 function2,
final Function2 function22,
final c1.c_2 content,
final app.media.O_2 shape,
final I4_2 colors
  )       {
           this.d = str;
           this.e = enabled;
           this.i = singleLine;
           this.v = transformation;
           this.w = interactionSource;
           this.E = function2;
           this.F = function22;
           this.G = content;
           this.H = shape;
           this.I = colors;
       }
}
