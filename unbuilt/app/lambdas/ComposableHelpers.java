/*
 * Holds two restartable composable functions. ExpandableSection keeps a remembered VisibilityState
 * fed by the expanded flag, and composes a popup with a ContainerLambda body while either the
 * current or the target state is true. SurveyFooter resolves the default modifier, colours,
 * padding and enabled values, then hands them to Menus.menuItem. Each function opens a restart
 * group, asks shouldExecute whether to run or skip, then closes the group. When a RecomposeScope
 * comes back, it stores a lambda that calls the same function again with the resolved values.
 * Start, remember and end calls must stay paired in this order so the composer's groups line up.
 */
package app.lambdas;

import animation.VisibilityState;
import composables.ComposableLambda;
import composables.ComposableLambdas;
import gestures.ScrollState;
import graphics.Color;
import graphics.Colors;
import graphics.Shape;
import internal.PopupPositioner;
import kotlin.jvm.functions.Function0;
import layout.PaddingValues;
import modifier.EmptyModifier;
import modifier.Modifier;
import platform.CompositionLocals;
import popup.PopupOptions;
import popup.Popups;
import runtime.ComposeRuntime;
import runtime.Composer;
import runtime.ComposerDefaults;
import runtime.ComposerImpl;
import runtime.EmptyMarker;
import runtime.MutableState;
import runtime.RecomposeScope;
import scroll.ScrollStates;
import tokens.MenuTokens;
import unit.Density;

public abstract class ComposableHelpers {
    /**
     * Popup options that ExpandableSection uses whenever it fills in defaults; built once in the
     * static initializer.
     */
    public static final PopupOptions defaultConfig;

    /**
     * The defaults branch below replaces offset, scrollState, properties and tonalElevation.
     * Values passed in for these survive only when the defaults step is skipped.
     */
    public static final void ExpandableSection(boolean expanded, Function0 onDismissRequest, Modifier modifier, long offset,
            ScrollState scrollState, PopupOptions properties, Shape shape, long containerColor, float tonalElevation,
            float shadowElevation, ComposableLambda content, Composer composer, int changed) {
        ComposerImpl composerImpl = (ComposerImpl) composer;
        composerImpl.startRestartGroup(1725609375);
        // dirty merges the caller's bits with change checks on expanded, shape and containerColor.
        // Each check picks one of two bit values, the higher one when the argument changed, e.g. 4
        // rather than 2 for expanded.
        int dirty = changed | (composerImpl.changed(expanded) ? 4 : 2) | 0x32c00 | (composerImpl.changed(shape) ? 1048576 : 524288)
                | (composerImpl.changed(containerColor) ? 8388608 : 4194304) | 0x6000000;
        ScrollState scrollStateValue;
        PopupOptions propertiesValue;
        // Runs the body unless shouldExecute reports that the call can be skipped. The skip path
        // at the bottom keeps the passed scroll state and options.
        if (composerImpl.shouldExecute(dirty & 1, (0x12492493 & dirty) != 306783378)) {
            composerImpl.startDefaults();
            // When the lowest bit of changed is set and defaults are still valid, the defaults
            // group is skipped and the incoming arguments are kept.
            if ((changed & 1) != 0 && !composerImpl.getDefaultsInvalid()) {
                composerImpl.skipToGroupEnd();
                scrollStateValue = scrollState;
                propertiesValue = properties;
            } else {
                // Default path: offset becomes 0L, because the raw bits of 0.0f are zero in both
                // halves. A fresh scroll state is remembered, and elevation and popup options take
                // their default values.
                float zero = 0;
                long high = Float.floatToRawIntBits(zero);
                // packs two zero floats into one offset value
                offset = Float.floatToRawIntBits(zero) & 0xffffffffL | high << 32;
                scrollStateValue = ScrollStates.rememberScrollState(0, composerImpl, 1);
                tonalElevation = MenuDefaults.ELEVATION;
                propertiesValue = ComposableHelpers.defaultConfig;
            }
            composerImpl.endDefaults();
            // The first remembered slot holds the VisibilityState. It starts as FALSE and is
            // created only while the slot still returns EMPTY, which is on the first composition.
            Object remembered = composerImpl.rememberedValue();
            EmptyMarker empty = ComposerDefaults.EMPTY;
            if (remembered == empty) {
                remembered = new VisibilityState(Boolean.FALSE);
                composerImpl.updateRememberedValue(remembered);
            }
            VisibilityState visibility = (VisibilityState) remembered;
            visibility.setTargetState(expanded);
            // Nothing is composed only when both the current and target states are false. After
            // expanded turns false, the popup therefore stays until the current state also reads
            // false. The two replace-group keys keep the empty branch and the shown branch apart.
            if (!(Boolean) visibility.currentState.getValue() && !(Boolean) visibility.targetState.getValue()) {
                composerImpl.startReplaceGroup(1166965571);
                composerImpl.end(false);
            } else {
                composerImpl.startReplaceGroup(1165905588);
                // Colour state is remembered once, starting from Color.DEFAULT. The same
                // MutableState goes to both the positioner's StateUpdateLambda and the
                // ContainerLambda.
                Object rememberedState = composerImpl.rememberedValue();
                if (rememberedState == empty) {
                    long initialColor = Color.DEFAULT;
                    rememberedState = ComposeRuntime.mutableStateOf(new Color(initialColor));
                    composerImpl.updateRememberedValue(rememberedState);
                }
                MutableState colorState = (MutableState) rememberedState;
                Density density = (Density) composerImpl.consume(CompositionLocals.LOCAL_DENSITY);
                boolean densityChanged = composerImpl.changed(density);
                Object positioner = composerImpl.rememberedValue();
                // The positioner is built on the first pass and rebuilt whenever the density from
                // the composition local changes. Otherwise the remembered instance is reused along
                // with the offset it was built with.
                if (densityChanged || positioner == empty) {
                    positioner = new PopupPositioner(offset, density, new StateUpdateLambda(colorState, 0));
                    composerImpl.updateRememberedValue(positioner);
                }
                // The popup body is wrapped in a composable lambda with a fixed key. The
                // ContainerLambda receives tonalElevation in its elevation field and
                // shadowElevation in its borderWidth field.
                Popups.popup((PopupPositioner) positioner, onDismissRequest, propertiesValue,
                        ComposableLambdas.composableLambda(-917492520, new ContainerLambda(modifier, visibility, colorState, scrollStateValue, shape, containerColor, tonalElevation, shadowElevation, content), composerImpl), composerImpl, 3504, 0);
                composerImpl.end(false);
            }
        } else {
            composerImpl.skipToGroupEnd();
            scrollStateValue = scrollState;
            propertiesValue = properties;
        }
        RecomposeScope scope = composerImpl.endRestartGroup();
        if (scope != null) {
            // The restart block captures the resolved scroll state and options along with the
            // original changed bits. A recomposition of this scope therefore re-enters
            // ExpandableSection with those values.
            scope.block = new ExpandableSectionLambda(expanded, onDismissRequest, modifier, offset, scrollStateValue, propertiesValue, shape, containerColor, tonalElevation, shadowElevation, content, changed);
        }
    }

    public static final void SurveyFooter(ComposableLambda content, Function0 onClick, EmptyModifier modifier, boolean enabled,
            MenuItemColors colors, PaddingValues contentPadding, Composer composer, int changed) {
        ComposerImpl composerImpl = (ComposerImpl) composer;
        composerImpl.startRestartGroup(-532959117);
        // Only onClick gets an instance check; every other parameter's bits are set by a constant
        // before the skip test.
        int dirty = changed | (composerImpl.changedInstance(onClick) ? 32 : 16) | 0x6cb6d80;
        EmptyModifier modifierValue;
        MenuItemColors colorsValue;
        PaddingValues paddingValue;
        if (composerImpl.shouldExecute(dirty & 1, (0x2492493 & dirty) != 38347922)) {
            composerImpl.startDefaults();
            int dirtyMasked;
            // With the lowest changed bit set and defaults still valid, the passed values are
            // kept. On both paths dirtyMasked clears the 0x380000 bits.
            if ((changed & 1) != 0 && !composerImpl.getDefaultsInvalid()) {
                composerImpl.skipToGroupEnd();
                dirtyMasked = dirty & ~0x380000;
                modifierValue = modifier;
                colorsValue = colors;
                paddingValue = contentPadding;
            } else {
                // Defaults are the empty modifier, menu item colours taken from the current colour
                // scheme and the standard item padding. enabled is set to true, overriding
                // whatever was passed.
                modifierValue = EmptyModifier.INSTANCE;
                float elevation = MenuDefaults.ELEVATION;
                ColorScheme scheme = (ColorScheme) composerImpl.consume(ColorSchemes.LOCAL_COLOR_SCHEME);
                colorsValue = scheme.defaultMenuItemColors;
                // builds the default colors once and caches them on the scheme
                if (colorsValue == null) {
                    // Each disabled colour is its token colour with the matching opacity applied
                    // through Colors.withAlpha; the enabled colours are used exactly as read.
                    long textColor = ColorSchemes.fromToken(scheme, MenuTokens.TEXT_COLOR);
                    long leadingIconColor = ColorSchemes.fromToken(scheme, MenuTokens.LEADING_ICON_COLOR);
                    long trailingIconColor = ColorSchemes.fromToken(scheme, MenuTokens.TRAILING_ICON_COLOR);
                    long disabledText = ColorSchemes.fromToken(scheme, MenuTokens.DISABLED_TEXT_COLOR);
                    long disabledTextColor = Colors.withAlpha(MenuTokens.DISABLED_TEXT_OPACITY, disabledText);
                    long disabledLeadingIcon = ColorSchemes.fromToken(scheme, MenuTokens.DISABLED_LEADING_ICON_COLOR);
                    long disabledLeadingIconColor = Colors.withAlpha(MenuTokens.DISABLED_LEADING_ICON_OPACITY, disabledLeadingIcon);
                    long disabledTrailingIcon = ColorSchemes.fromToken(scheme, MenuTokens.DISABLED_TRAILING_ICON_COLOR);
                    long disabledTrailingIconColor = Colors.withAlpha(MenuTokens.DISABLED_TRAILING_ICON_OPACITY, disabledTrailingIcon);
                    colorsValue = new MenuItemColors(textColor, leadingIconColor, trailingIconColor, disabledTextColor, disabledLeadingIconColor, disabledTrailingIconColor);
                    scheme.defaultMenuItemColors = colorsValue;
                }
                dirtyMasked = dirty & ~0x380000;
                paddingValue = MenuDefaults.ITEM_PADDING;
                enabled = true;
            }
            composerImpl.endDefaults();
            // dirtyMasked & 0xffffffe clears bit 0 and the top four bits before forwarding to
            // Menus.menuItem.
            Menus.menuItem(content, onClick, modifierValue, enabled, colorsValue, paddingValue, composerImpl, dirtyMasked & 0xffffffe);
        } else {
            composerImpl.skipToGroupEnd();
            modifierValue = modifier;
            colorsValue = colors;
            paddingValue = contentPadding;
        }
        RecomposeScope scope = composerImpl.endRestartGroup();
        if (scope != null) {
            // The restart lambda receives the resolved modifier, colours, padding and enabled
            // flag, so later recompositions call SurveyFooter with the defaults already filled in.
            scope.block = new SurveyContentLambda(content, onClick, modifierValue, enabled, colorsValue, paddingValue, changed);
        }
    }

    static {
        defaultConfig = new PopupOptions(true, 14);
    }
}
