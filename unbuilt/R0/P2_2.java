/*
 * Measures its content and, when M is set and a positive minimum size is found, grows the size to
 * at least that minimum. It then records centering offsets in a reused map under two alignment
 * keys and places the content through an O2_2 that centers it.
 */
package R0;

import java.util.LinkedHashMap;
import java.util.Map;

public final class P2_2 extends g1.q_2 implements E1.l_2, E1.A_2 {
    public LinkedHashMap N;

    // Enlarges the measured size to the minimum size and centers the content via alignment lines
    @Override
    public final C1.Q d(C1.S_2 scope, C1.O_2 measurable, long constraints) {
        float minSize = ((b2.f_2) E1.f_2.i(this, D2_2.c)).d;
        if (minSize < 0) {
            minSize = 0;
        }
        C1.c0_2 placeable = measurable.D(constraints);
        // The isNaN check is needed because Float.compare ranks NaN above 0; with minSizePx = 48
        // and content of 40 by 20, width and height both become 48.
        boolean enforce = M && !Float.isNaN(minSize) && Float.compare(minSize, 0) > 0;
        int minSizePx = !Float.isNaN(minSize) ? scope.m0(minSize) : 0;
        int width = enforce ? Math.max(placeable.d, minSizePx) : placeable.d;
        int height = enforce ? Math.max(placeable.e, minSizePx) : placeable.e;
        if (enforce) {
            LinkedHashMap map = this.N;
            if (map == null) {
                map = new LinkedHashMap(2);
                this.N = map;
            }
            C1.u0_2 verticalLine = D2_2.b;
            int offsetX = Math.round((minSizePx - placeable.d) / 2.0f);
            C1.o_2 horizontalLine = D2_2.a;
            // In the same example offsetX is 4 and offsetY is 14; each is clamped at zero when the
            // content is larger than the minimum.
            int offsetY = Math.round((minSizePx - placeable.e) / 2.0f);
            map.put(verticalLine, Integer.valueOf(offsetX < 0 ? 0 : offsetX));
            map.put(horizontalLine, Integer.valueOf(offsetY >= 0 ? offsetY : 0));
        }
        Map lines = this.N;
        O2_2 placement = new O2_2(width, height, placeable);
        lines = lines == null ? kotlin.collections.MapsKt.emptyMap() : lines;
        return scope.w(width, height, lines, placement);
    }
}
