/*
 * Keeps all arguments of one Y4_2.b call and replays that call when invoked with a composer and an
 * Integer, returning Unit. Three int fields feed the trailing int parameters, each in a different
 * way, as shown at the call.
 */
package app.intercom.ui;

import R0.Y4_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class TextFieldStyleLambda implements Function2 {

    public final String text;
    public final g1.r_2 style;
    public final long fontSize;
    public final long lineHeight;
    public final T1.k letterSpacing;
    public final long fontFamily;
    public final a2.k textAlign;
    public final long maxLines;
    public final int flags;
    public final boolean softWrap;
    public final int minLines;
    public final int overflow;
    public final Function1 onTextLayout;
    public final P1.O_2 modifier;
    public final int flags1;
    public final int flags2;
    public final int flags3;

    /**
     * The parameter named i is stored in flags1. flags is a separate value that is passed to
     * Y4_2.b among the ordinary arguments.
     */
    public TextFieldStyleLambda(String text, g1.r_2 style, long fontSize, long lineHeight, T1.k letterSpacing, long fontFamily, a2.k textAlign, long maxLines, int flags, boolean softWrap, int minLines, int overflow, Function1 onTextLayout, P1.O_2 modifier, int i, int flags2, int flags3) {
        this.text = text;
        this.style = style;
        this.fontSize = fontSize;
        this.lineHeight = lineHeight;
        this.letterSpacing = letterSpacing;
        this.fontFamily = fontFamily;
        this.textAlign = textAlign;
        this.maxLines = maxLines;
        this.flags = flags;
        this.softWrap = softWrap;
        this.minLines = minLines;
        this.overflow = overflow;
        this.onTextLayout = onTextLayout;
        this.modifier = modifier;
        this.flags1 = i;
        this.flags2 = flags2;
        this.flags3 = flags3;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        U0.n_2 composer = (U0.n_2) arg1;
        ((Integer) arg2).getClass();
        // Only flags1 gets its low bit set before going through B. flags2 goes through B as it is,
        // and flags3 is passed with no conversion.
        int i = U0.b_2.B(flags1 | 1);
        int flags = U0.b_2.B(flags2);
        // The local flags shadows the field, which is why this.flags is written explicitly in the
        // argument list.
        Y4_2.b(text, style, fontSize, lineHeight, letterSpacing, fontFamily, textAlign, maxLines, this.flags, softWrap, minLines, overflow, onTextLayout, modifier, composer, i, flags, flags3);
        return Unit.a;
    }

}
