/*
 * Sizes and draws a painter inside a layout node. measure and the four intrinsic queries all run
 * incoming constraints through computeScaledConstraints, which combines the painter's intrinsic
 * size, the constraints and measureAdapter's scale factor. draw repeats that scaling against the
 * canvas size, offsets the result by alignment, draws the painter and then the content on top.
 * Sizes are longs that pack two float bit patterns, width in the high 32 bits and height in the
 * low 32.
 */
package app.graphics;

import app.media.ColorTint;

import canvas.TransformTarget;

import drawscope.CanvasScope;

import geometry.SizeOps;

import layout.MeasurableItem;
import layout.MeasureContext;
import layout.MeasureOutcome;
import layout.PlaceCallback;
import layout.PlaceableItem;
import layout.ScaleFactors;
import layout.ScaleRule;

import modifier.Aligner;
import modifier.ModifierNode;

import node.ContentScope;
import node.DrawNode;
import node.IntrinsicScope;
import node.MeasuringNode;

import painter.PainterSource;

import unit.ConstraintMath;
import unit.ConstraintValues;

public final class PainterModifier extends ModifierNode implements MeasuringNode, DrawNode {
    public PainterSource painter;
    /**
     * When false, hasIntrinsicSize is false whatever the painter reports, so intrinsic queries
     * defer to the child and the scaling step in computeScaledConstraints never runs.
     */
    public boolean sizeToIntrinsics;
    public Aligner alignment;
    /**
     * Gives the scale factor from a source size to a destination size; both
     * computeScaledConstraints and draw call it.
     */
    public ScaleRule measureAdapter;
    /**
     * alpha and colorFilter are passed unchanged to painter.draw.
     */
    public float alpha;
    public ColorTint colorFilter;

    @Override
    public boolean shouldAutoInvalidate() {
        return false;
    }

    @Override
    public int minIntrinsicWidth(IntrinsicScope scope, MeasurableItem measurable, int height) {
        if (!hasIntrinsicSize()) {
            return measurable.minIntrinsicWidth(height);
        }
        // The given height becomes constraints with width 0, which are then scaled, and the larger
        // of the scaled minimum width and the child's own answer is returned, so the result never
        // falls below what the child needs.
        long constrains = computeScaledConstraints(ConstraintMath.create(0, height, 7));
        int intrinsic = measurable.minIntrinsicWidth(height);
        return Math.max(ConstraintValues.minWidth(constrains), intrinsic);
    }

    @Override
    public int minIntrinsicHeight(IntrinsicScope scope, MeasurableItem measurable, int width) {
        if (!hasIntrinsicSize()) {
            return measurable.minIntrinsicHeight(width);
        }
        // Mirror of minIntrinsicWidth with the axes swapped: the width is fixed and the scaled
        // minimum height is compared with the child's.
        long constrains = computeScaledConstraints(ConstraintMath.create(width, 0, 13));
        int intrinsic = measurable.minIntrinsicHeight(width);
        return Math.max(ConstraintValues.minHeight(constrains), intrinsic);
    }

    @Override
    public int maxIntrinsicWidth(IntrinsicScope scope, MeasurableItem measurable, int height) {
        if (!hasIntrinsicSize()) {
            return measurable.maxIntrinsicWidth(height);
        }
        // Reads minWidth of the scaled constraints just as the min variant does, so both give the
        // same painter-based lower bound before the comparison with the child.
        long constrains = computeScaledConstraints(ConstraintMath.create(0, height, 7));
        int intrinsic = measurable.maxIntrinsicWidth(height);
        return Math.max(ConstraintValues.minWidth(constrains), intrinsic);
    }

    @Override
    public int maxIntrinsicHeight(IntrinsicScope scope, MeasurableItem measurable, int width) {
        if (!hasIntrinsicSize()) {
            return measurable.maxIntrinsicHeight(width);
        }
        long constrains = computeScaledConstraints(ConstraintMath.create(width, 0, 13));
        int intrinsic = measurable.maxIntrinsicHeight(width);
        return Math.max(ConstraintValues.minHeight(constrains), intrinsic);
    }

    @Override
    public MeasureOutcome measure(MeasureContext scope, MeasurableItem measurable, long constrains) {
        // The child is measured under the scaled constraints and the node takes the child's own
        // size, so painter scaling limits how large the child can be.
        long scaledConstrains = computeScaledConstraints(constrains);
        final PlaceableItem placeable = measurable.measure(scaledConstrains);
        return MeasureContext.layout(scope, placeable.width, placeable.height, new PlaceCallback(placeable, 3));
    }

    @Override
    public void draw(ContentScope scope) {
        long srcSize = painter.intrinsicSize();
        CanvasScope drawScope = scope.canvasScope;
        // Each axis uses the painter's extent when it is finite and the canvas extent otherwise,
        // so a painter with no size on an axis fills that axis.
        float scaledWidth = isWidthFinite(srcSize) ? Float.intBitsToFloat((int) (srcSize >>> 32))
                : Float.intBitsToFloat((int) (drawScope.size() >>> 32));
        float scaleHeight = isHeightFinite(srcSize) ? Float.intBitsToFloat((int) (srcSize & 0xFFFFFFFFL))
                : Float.intBitsToFloat((int) (drawScope.size() & 0xFFFFFFFFL));

        long scaledSize = (long) Float.floatToRawIntBits(scaleHeight) & 0xFFFFFFFFL
                | (long) Float.floatToRawIntBits(scaledWidth) << 32;

        long sizeToDraw = 0L;
        boolean sizeIsEmpty =
                Float.intBitsToFloat((int) (drawScope.size() >>> 32)) == 0.0f
                        || Float.intBitsToFloat((int) (drawScope.size() & 0xFFFFFFFFL)) == 0.0f;
        // With a zero canvas width or height, sizeToDraw stays 0 and computeScaleFactor is not
        // called. Example: a 100x50 painter on a 200x200 canvas, with an adapter factor of 2 on
        // both axes, is drawn at 200x100.
        if (!sizeIsEmpty) {
            sizeToDraw =
                    ScaleFactors.times(scaledSize, this.measureAdapter.computeScaleFactor(scaledSize, drawScope.size()));
        }

        // Both sizes are rounded to whole pixels before alignment; the returned offset packs x in
        // the high half and y in the low half.
        long alignedPosition = alignment.align(
                (long) Math.round(Float.intBitsToFloat((int) (sizeToDraw >>> 32))) << 32
                        | (long) Math.round(Float.intBitsToFloat((int) (sizeToDraw & 0xFFFFFFFFL)))
                        & 0xFFFFFFFFL,
                (long) Math.round(Float.intBitsToFloat((int) (drawScope.size() >>> 32))) << 32
                        | (long) Math.round(Float.intBitsToFloat((int) (drawScope.size() & 0xFFFFFFFFL)))
                        & 0xFFFFFFFFL,
                scope.getLayoutDirection());

        // The arithmetic shift and the int cast of the low half keep the sign, so negative offsets
        // survive.
        float x = (int) (alignedPosition >> 32);
        float y = (int) (alignedPosition & 0xFFFFFFFFL);

        ((TransformTarget) drawScope.drawContext.transform).translate(x, y);
        // The finally block undoes the translation even if the painter throws, so drawContent and
        // any later drawing are not shifted.
        try {
            this.painter.draw(scope, sizeToDraw, this.alpha, this.colorFilter);
        } finally {
            ((TransformTarget) drawScope.drawContext.transform).translate(-x, -y);
        }
        scope.drawContent();
    }

    public final boolean hasIntrinsicSize() {
        // True only when sizeToIntrinsics is set and the painter's intrinsic size differs from the
        // constant 9205357640488583168L.
        return sizeToIntrinsics && painter.intrinsicSize() != 9205357640488583168L;
    }

    public final long computeScaledConstraints(long constrains) {
        boolean hasBoundedSize = ConstraintValues.hasBoundedWidth(constrains)
                && ConstraintValues.hasBoundedHeight(constrains);
        boolean hasFixedSize = ConstraintValues.hasFixedWidth(constrains)
                && ConstraintValues.hasFixedHeight(constrains);

        // Read as (no intrinsic size and bounded on both axes) or fixed on both axes; either case
        // pins the result to the maximum width and height.
        if (!hasIntrinsicSize() && hasBoundedSize || hasFixedSize) {
            return ConstraintValues.copy(constrains, ConstraintValues.maxWidth(constrains), 0,
                    ConstraintValues.maxHeight(constrains), 0, 10);
        }

        // Otherwise each axis starts from the painter's extent when finite, else from the
        // constraint minimum. With sizeToIntrinsics false and unbounded constraints, the painter's
        // size, clamped, is the result and no scaling is applied.
        long srcSize = painter.intrinsicSize();
        int dstWidth;
        int dstHeight;

        if (isWidthFinite(srcSize)) {
            dstWidth = Math.round(Float.intBitsToFloat((int) (srcSize >>> 32)));
        } else {
            dstWidth = ConstraintValues.minWidth(constrains);
        }

        if (isHeightFinite(srcSize)) {
            dstHeight = Math.round(Float.intBitsToFloat((int) (srcSize & 0xFFFFFFFFL)));
        } else {
            dstHeight = ConstraintValues.minHeight(constrains);
        }

        int finalWidth = ConstraintMath.constrainWidth(dstWidth, constrains);
        int finalHeight = ConstraintMath.constrainHeight(dstHeight, constrains);

        // The clamped ints widen to float before their bits are packed.
        long scaledSize = (long) Float.floatToRawIntBits(finalWidth) << 32
                | (long) Float.floatToRawIntBits(finalHeight) & 0xFFFFFFFFL;

        // Example: width 200..300, height 0..300, painter 100x50 clamps to 200x50; with an adapter
        // factor of 2 from the 100x50 source, the result is 200x100, which is then clamped again.
        if (hasIntrinsicSize()) {
            float scaledWidth = isWidthFinite(painter.intrinsicSize())
                    ? Float.intBitsToFloat((int) (painter.intrinsicSize() >>> 32))
                    : Float.intBitsToFloat((int) (scaledSize >>> 32));
            float scaledHeight = isHeightFinite(painter.intrinsicSize())
                    ? Float.intBitsToFloat((int) (painter.intrinsicSize() & 0xFFFFFFFFL))
                    : Float.intBitsToFloat((int) (scaledSize & 0xFFFFFFFFL));

            long scale =
                    (long) Float.floatToRawIntBits(scaledWidth) << 32
                            | (long) Float.floatToRawIntBits(scaledHeight) & 0xFFFFFFFFL;

            boolean scaleIsEmpty =
                    Float.intBitsToFloat((int) (scaledSize >>> 32)) == 0.0f
                            || Float.intBitsToFloat((int) (scaledSize & 0xFFFFFFFFL)) == 0.0f;

            if (!scaleIsEmpty) {
                scaledSize =
                        ScaleFactors.times(
                                scale,
                                measureAdapter.computeScaleFactor(scale, scaledSize));
            } else {
                // A clamped size with a zero axis collapses to 0, so the final clamp below returns
                // the constraint minimums.
                scaledSize = 0L;
            }
        }

        // Scaling can leave the allowed range, so the size is rounded and clamped once more before
        // the constraints are rebuilt.
        return ConstraintValues.copy(constrains,
                ConstraintMath.constrainWidth(
                        Math.round(Float.intBitsToFloat((int) (scaledSize >>> 32))), constrains),
                0,
                ConstraintMath.constrainHeight(Math.round(Float.intBitsToFloat((int) (scaledSize & 0xFFFFFFFFL))),
                        constrains),
                0,
                10);
    }

    /**
     * False for the constant; otherwise the height's bits are masked of their sign and compared
     * with infinity's bits, which rejects both infinities and NaN, since NaN patterns sort above
     * infinity. Negative finite values pass.
     */
    public static boolean isHeightFinite(long srcSize) {
        return !SizeOps.equal(srcSize, 9205357640488583168L)
                && (Float.floatToRawIntBits(Float.intBitsToFloat((int) (srcSize & 0xFFFFFFFFL)))
                & 0x7FFFFFFF)
                < Float.floatToRawIntBits(Float.POSITIVE_INFINITY);
    }

    /**
     * Same test as isHeightFinite, applied to the width in the high 32 bits.
     */
    public static boolean isWidthFinite(long srcSize) {
        return !SizeOps.equal(srcSize, 9205357640488583168L)
                && (Float.floatToRawIntBits(Float.intBitsToFloat((int) (srcSize >>> 32)))
                & 0x7FFFFFFF)
                < Float.floatToRawIntBits(Float.POSITIVE_INFINITY);
    }

    @Override
    public String toString() {
        return "PainterModifier(painter="
                + painter
                + ", sizeToIntrinsics="
                + sizeToIntrinsics
                + ", alignment="
                + alignment
                + ", alpha="
                + alpha
                + ", colorFilter="
                + colorFilter
                + ")";
    }

}
