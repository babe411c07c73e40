/*
 * Popup body that ExpandableSection wraps in a composable lambda. When invoked with a composer and
 * change flags, it either draws the menu content through Menus.menuContent or skips the group. Its
 * fields are filled in ExpandableSection's argument order: elevation holds the tonal elevation and
 * borderWidth the shadow elevation passed there.
 */
package app.lambdas;

import animation.VisibilityState;
import composables.ComposableLambda;
import gestures.ScrollState;
import graphics.Shape;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import modifier.Modifier;
import runtime.Composer;
import runtime.ComposerImpl;
import runtime.MutableState;

public final class ContainerLambda implements Function2 {
    public final Modifier modifier;
    public final VisibilityState state;
    public final MutableState scrollState;
    public final ScrollState shape;
    public final Shape colors;
    public final long color;
    public final float elevation;
    public final float borderWidth;
    public final ComposableLambda content;

    public ContainerLambda(Modifier modifier, VisibilityState state, MutableState scrollState, ScrollState shape, Shape colors,
            long color, float elevation, float borderWidth, ComposableLambda content) {
        this.modifier = modifier;
        this.state = state;
        this.scrollState = scrollState;
        this.shape = shape;
        this.colors = colors;
        this.color = color;
        this.elevation = elevation;
        this.borderWidth = borderWidth;
        this.content = content;
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        Composer composer = (Composer) object;
        int flags = ((Number) object2).intValue();
        // For flags & 3, a value of 2 gives false and 0, 1 or 3 give true. shouldExecute then
        // decides, using this together with the lowest bit.
        boolean shouldRender = (flags & 3) != 2;
        int skipBit = flags & 1;
        ComposerImpl composerImpl = (ComposerImpl) composer;
        if (composerImpl.shouldExecute(skipBit, shouldRender)) {
            VisibilityState state = this.state;
            ComposableLambda content = this.content;
            // Always forwards 384 as the flags argument, whatever the incoming flags were.
            Menus.menuContent(this.modifier, state, this.scrollState, this.shape, this.colors, this.color, this.elevation, this.borderWidth, content, composerImpl, 384);
        } else {
            composerImpl.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
