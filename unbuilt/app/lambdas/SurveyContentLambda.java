/*
 * Restart closure for ComposableHelpers.SurveyFooter. It holds the resolved content, callback,
 * modifier, enabled flag, colours and padding, and invoke calls SurveyFooter again with them. The
 * constructor's changed value is not stored; invoke always passes updateChangedFlags(7). The
 * fields named textStyle and colors hold the MenuItemColors and the PaddingValues, following
 * SurveyFooter's argument order.
 */
package app.lambdas;

import composables.ComposableLambda;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import layout.PaddingValues;
import modifier.EmptyModifier;
import runtime.ComposeRuntime;
import runtime.Composer;

public final class SurveyContentLambda implements Function2 {
    public final ComposableLambda content;
    public final Function0 onDismiss;
    public final EmptyModifier modifier;
    public final boolean enabled;
    public final MenuItemColors textStyle;
    public final PaddingValues colors;

    public SurveyContentLambda(ComposableLambda content, Function0 onDismiss, EmptyModifier modifier, boolean enabled,
            MenuItemColors textStyle, PaddingValues colors, int changed) {
        this.content = content;
        this.onDismiss = onDismiss;
        this.modifier = modifier;
        this.enabled = enabled;
        this.textStyle = textStyle;
        this.colors = colors;
    }

    @Override
    public final Object invoke(Object o, Object o2) {
        Composer composer = (Composer) o;
        ((Integer) o2).getClass();
        int n = ComposeRuntime.updateChangedFlags(7);
        Function0 onDismiss = this.onDismiss;
        EmptyModifier modifier = this.modifier;
        boolean enabled = this.enabled;
        MenuItemColors textStyle = this.textStyle;
        PaddingValues colors = this.colors;
        ComposableHelpers.SurveyFooter(this.content, onDismiss, modifier, enabled, textStyle, colors, composer, n);
        return Unit.INSTANCE;
    }
}
