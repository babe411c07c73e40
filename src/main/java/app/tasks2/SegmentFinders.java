/*
 * Static helpers that create Android's GraphemeClusterSegmentFinder for a text and paint, and cast
 * an object to SegmentFinder, which throws for any other type.
 */
package app.tasks2;

import android.text.GraphemeClusterSegmentFinder;
import android.text.SegmentFinder;
import android.text.TextPaint;

public abstract class SegmentFinders {
    public static GraphemeClusterSegmentFinder createGraphemeClusterFinder(CharSequence sequence, TextPaint paint) {
        return new GraphemeClusterSegmentFinder(sequence, paint);
    }

    public static SegmentFinder asSegmentFinder(Object object) {
        return (SegmentFinder) object;
    }

    public static void noop() {}
}
