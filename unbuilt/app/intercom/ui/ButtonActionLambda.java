/*
 * Captures the arguments of one w1_2.m call so that the call can be replayed later as a
 * two-argument function of a composer and an Integer. Each invoke forwards the stored text, icon,
 * flags, click handler, description and colors as they are, and returns Unit.
 */
package app.intercom.ui;

import R0.A0_2;
import R0.w1_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ButtonActionLambda implements Function2 {

    public final String text;
    public final g1.r_2 icon;
    public final boolean enabled;
    public final boolean loading;
    public final Function0 onClick;
    public final String contentDescription;
    public final A0_2 colors;

    public ButtonActionLambda(String text, g1.r_2 icon, boolean enabled, boolean loading, Function0 onClick, String description, A0_2 colors, int changed) {
        this.text = text;
        this.icon = icon;
        this.enabled = enabled;
        this.loading = loading;
        this.onClick = onClick;
        this.contentDescription = description;
        this.colors = colors;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        U0.n_2 composer = (U0.n_2) arg1;
        ((Integer) arg2).getClass();
        // The second argument is only cast to Integer, so any other type throws
        // ClassCastException. The last value handed to w1_2.m comes from U0.b_2.B applied to the
        // constant 49, not from arg2.
        int i = U0.b_2.B(49);
        String contentDescriptionState = this.contentDescription;
        A0_2 colorsState = this.colors;
        w1_2.m(text, icon, enabled, loading, onClick, contentDescriptionState, colorsState, composer, i);
        return Unit.a;
    }
}
