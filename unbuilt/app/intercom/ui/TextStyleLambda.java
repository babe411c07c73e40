/*
 * Stores the eighteen arguments of one Y4_2.c call and replays that call when invoked with a
 * composer and an Integer, returning Unit. The trailing int parameters come from the three stored
 * flag fields, not from arg2.
 */
package app.intercom.ui;

import R0.Y4_2;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class TextStyleLambda implements Function2 {

    public final P1.g_2 text;
    public final g1.r_2 color;
    public final long fontSize;
    public final long fontWeight;
    public final T1.k fontFamily;
    public final long letterSpacing;
    public final a2.k textDecoration;
    public final long lineHeight;
    public final int overflow;
    public final boolean softWrap;
    public final int maxLines;
    public final int minLines;
    /**
     * The map is kept by reference, so changes the caller makes to it after construction are seen
     * on the next invoke.
     */
    public final Map placeholders;

    public final Function1 onTextLayout;
    public final P1.O_2 style;
    public final int flags;
    public final int changed;
    public final int extra;

    public TextStyleLambda(P1.g_2 text, g1.r_2 color, long fontSize, long fontWeight, T1.k fontFamily, long letterSpacing, a2.k textDecoration, long lineHeight, int overflow, boolean softWrap, int maxLines, int minLines, Map placeholders, Function1 onTextLayout, P1.O_2 style, int flags, int changed, int extra) {
        this.text = text;
        this.color = color;
        this.fontSize = fontSize;
        this.fontWeight = fontWeight;
        this.fontFamily = fontFamily;
        this.letterSpacing = letterSpacing;
        this.textDecoration = textDecoration;
        this.lineHeight = lineHeight;
        this.overflow = overflow;
        this.softWrap = softWrap;
        this.maxLines = maxLines;
        this.minLines = minLines;
        this.placeholders = placeholders;
        this.onTextLayout = onTextLayout;
        this.style = style;
        this.flags = flags;
        this.changed = changed;
        this.extra = extra;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        U0.n_2 composer = (U0.n_2) arg1;
        ((Integer) arg2).getClass();
        // flags gets its low bit set before going through B, so 0 becomes 1. changed goes through
        // B unaltered, and extra is passed raw.
        int i = U0.b_2.B(flags | 1);
        int i1 = U0.b_2.B(changed);
        // The argument order must match Y4_2.c exactly. Several neighbouring parameters share a
        // type, such as fontSize and fontWeight or maxLines and minLines, so a swap would still
        // compile.
        Y4_2.c(
                text,
                color,
                fontSize,
                fontWeight,
                fontFamily,
                letterSpacing,
                textDecoration,
                lineHeight,
                overflow,
                softWrap,
                maxLines,
                minLines,
                placeholders,
                onTextLayout,
                style,
                composer,
                i,
                i1,
                extra
        );
        return Unit.a;
    }
}
