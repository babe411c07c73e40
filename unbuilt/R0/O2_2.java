/*
 * A one-argument callback with four variants, chosen by d. Kinds 0 to 2 take a C1.b0_2 scope and
 * pass the stored C1.c0_2 to C1.b0_2.h with x and y values, and kind 0 derives those from a size
 * it was given, which is how P2_2 centers its content. Any other kind takes a P1.r_2 layout
 * result, builds the selection path between two positions and adds it to the stored n1.h_2.
 */
package R0;

import android.graphics.Path;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class O2_2 implements Function1 {
    public final int d;
    public final int i;
    public final Object e;
    public final int v;
    @Override
    public final Object invoke(Object obj)
    {
        switch (d) {
            case 0: {
                // Center the placeable inside the measured size
                C1.b0_2 scope = (C1.b0_2) obj;
                C1.c0_2 placeable = (C1.c0_2) e;
                // Halves the leftover space on each axis before it goes to Za.c_2.b; with i = 48
                // and placeable.d = 40, the x value starts as 4.0f.
                C1.b0_2.h(scope, placeable, Za.c_2.b((i - placeable.d) / 2.0f), Za.c_2.b((v - placeable.e) / 2.0f));
                return Unit.INSTANCE;
            }
            case 1: {
                C1.b0_2 scope = (C1.b0_2) obj;
                C1.b0_2.h(scope, (C1.c0_2) e, i, v);
                return Unit.INSTANCE;
            }
            case 2: {
                C1.b0_2 scope = (C1.b0_2) obj;
                C1.b0_2.h(scope, (C1.c0_2) e, i, v);
                return Unit.INSTANCE;
            }
            default: {
                P1.r_2 layoutResult = (P1.r_2) obj;
                P1.a_2 paragraph = layoutResult.a;
                int begin = layoutResult.d(this.i);
                int end = layoutResult.d(this.v);
                CharSequence text = paragraph.e;
                // begin == end is accepted as an empty range; a negative begin, a begin after end,
                // or an end past the text length builds a message for V1.a_2.a.
                if (begin < 0 || begin > end || end > text.length()) {
                    StringBuilder message = A0.o_2.p("start(", ") or end(", ") is out of range [0..", begin, end);
                    int length = text.length();
                    message.append(length);
                    message.append("], or start > end!");
                    V1.a_2.a(message.toString());
                }

                // Build the selection path, shifted by the layout's top padding
                Path path = new Path();
                Q1.j_2 layout = paragraph.d;
                layout.f.getSelectionPath(begin, end, path);
                int paddingTop = layout.h;
                if (paddingTop != 0 && !path.isEmpty()) {
                    path.offset(0.0f, (float) paddingTop);
                }

                n1.h_2 selectionPath = new n1.h_2(path);
                // Packs 0.0f into the high 32 bits and the raw bits of layoutResult.f into the low
                // 32 bits of one long; the mask stops a set sign bit from spilling into the high
                // half.
                selectionPath.i((long) Float.floatToRawIntBits(0.0f) << 32 | Float.floatToRawIntBits(layoutResult.f) & 0xffffFFFFL);
                n1.h_2 targetPath = (n1.h_2) e;
                targetPath.c(selectionPath, 0L);
                return Unit.INSTANCE;
            }
        }
    }

    public O2_2(int width, int height, C1.c0_2 placeable) {
        this.d = 0;
        this.i = width;
        this.e = placeable;
        this.v = height;
    }

    /**
     * Kinds 0 to 2 need a C1.c0_2 as target and every other kind needs an n1.h_2, because invoke
     * casts e to that type.
     */
    public O2_2(Object target, int first, int second, int kind) {
        this.d = kind;
        this.e = target;
        this.i = first;
        this.v = second;
    }
}
