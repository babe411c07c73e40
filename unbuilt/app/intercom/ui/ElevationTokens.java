/*
 * Holds six elevation values and turns them, inside composition, into a state that tracks the
 * current elevation. resolveElevation collects interactions from the source into a remembered list
 * and picks a target from isEnabled and the last collected interaction. It then keeps a remembered
 * animatable moving toward that target through an effect keyed on it. With no source, it returns a
 * remembered state holding defaultElevation. equals compares the six values pairwise through
 * b2.f_2.a.
 */
package app.intercom.ui;

import R0.U_2;
import R0.V_2;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;

public final class ElevationTokens {

    public final float defaultElevation;
    public final float pressedElevation;
    public final float hoveredElevation;
    public final float focusedElevation;
    public final float draggedElevation;
    public final float disabledElevation;

    public ElevationTokens(float defaultElevation, float pressedElevation, float hoveredElevation, float focusedElevation, float draggedElevation, float disabledElevation) {
        this.defaultElevation = defaultElevation;
        this.pressedElevation = pressedElevation;
        this.hoveredElevation = hoveredElevation;
        this.focusedElevation = focusedElevation;
        this.draggedElevation = draggedElevation;
        this.disabledElevation = disabledElevation;
    }

    /**
     * Each composer.Y call is paired with a later composer.p(false). The null-source path opens
     * two groups, so it closes two before returning.
     */
    public final U0.c1_2 resolveElevation(boolean isEnabled, s0.j_2 interactionSource, U0.n_2 $composer, int $changed) {
        U0.s composer = (U0.s) $composer;
        composer.Y(-1763481333);
        U0.U_2 empty = U0.m_2.a;
        float target = this.defaultElevation;

        // Without an interaction source the elevation stays at its default value.
        if (interactionSource == null) {
            composer.Y(167751211);
            Object remembered = composer.M();
            // When M returns the marker U0.m_2.a, a value is created and handed to j0; otherwise
            // the value M returned is reused. Every later M/j0 pair in this method follows the
            // same pattern.
            if (remembered == empty) {
                remembered = U0.b_2.u(new b2.f_2(target));
                composer.j0(remembered);
            }
            U0.c0_2 state = (U0.c0_2) remembered;
            composer.p(false);
            composer.p(false);
            return state;
        }
        composer.Y(167824247);
        composer.p(false);

        Object remembered = composer.M();
        if (remembered == empty) {
            remembered = new e1.q_2();
            composer.j0(remembered);
        }
        e1.q_2 interactions = (e1.q_2) remembered;
        boolean selfChanged = true;
        // This is 1 when the bits of $changed under 0x30 equal 32, or when ($changed & 0x70) ^
        // 0x30 exceeds 32 and composer.f(interactionSource) is true. For example, 0x20 gives 1
        // without calling f, 0x10 gives 0, and 0x40 (0x70 after the XOR) leaves the result to f.
        int sourceChanged = ($changed & 0x70 ^ 0x30) > 32 && composer.f(interactionSource) || ($changed & 0x30) == 32 ? 1 : 0;
        Object collector = composer.M();
        // A new U_2 collector, holding the source and the list, is stored when the source check
        // fires or the slot is empty. It is then passed to U0.b_2.f with interactionSource as the
        // key.
        if (sourceChanged != 0 || collector == empty) {
            collector = new U_2(interactionSource, interactions, null);
            composer.j0(collector);
        }
        U0.b_2.f(composer, interactionSource, (Function2) collector);

        // The most recent interaction decides the target elevation.
        s0.i_2 interaction = (s0.i_2) CollectionsKt.N(interactions);
        // A false isEnabled overrides any interaction. Otherwise the m_2, g_2, d_2 and b_2 types
        // select the pressed, focused, hovered and dragged fields in that order, and a null or
        // other interaction keeps defaultElevation.
        if (!isEnabled) {
            target = this.disabledElevation;
        } else if (interaction instanceof s0.m_2) {
            target = this.pressedElevation;
        } else if (interaction instanceof s0.g_2) {
            target = this.focusedElevation;
        } else if (interaction instanceof s0.d_2) {
            target = this.hoveredElevation;
        } else if (interaction instanceof s0.b_2) {
            target = this.draggedElevation;
        }

        Object animatableValue = composer.M();
        if (animatableValue == empty) {
            animatableValue = new m0.d_2(new b2.f_2(target), m0.e_2.l, null, 12);
            composer.j0(animatableValue);
        }
        m0.d_2 animatable = (m0.d_2) animatableValue;
        b2.f_2 targetValue = new b2.f_2(target);
        // The terms are combined with | rather than ||, so every composer check runs even after
        // one has returned true. The term for this is true when ($changed & 0x180) is 256, or when
        // ($changed & 0x380) ^ 0x180 exceeds 256 and composer.f(this) holds.
        boolean shouldUpdate = composer.h(animatable) | composer.c(target) | (($changed & 0xe ^ 6) > 4 && composer.g(isEnabled) || ($changed & 6) == 4)
                | ((($changed & 0x380 ^ 0x180) <= 256 || !composer.f(this)) && ($changed & 0x180) != 256 ? false : selfChanged) | composer.h(interaction);

        Object effect = composer.M();
        m0.d_2 result;
        if (!shouldUpdate && effect != empty) {
            result = animatable;
        } else {
            V_2 animation = new V_2(result = animatable, target, isEnabled, this, interaction, null);
            composer.j0(animation);
            effect = animation;
        }
        U0.b_2.f(composer, targetValue, (Function2) effect);
        m0.n_2 value = result.c;
        composer.p(false);
        return value;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ElevationTokens)) {
            return false;
        }
        ElevationTokens tokens = (ElevationTokens) other;
        return b2.f_2.a(this.defaultElevation, tokens.defaultElevation) && b2.f_2.a(this.pressedElevation, tokens.pressedElevation) && b2.f_2.a(this.hoveredElevation, tokens.hoveredElevation) && b2.f_2.a(this.focusedElevation, tokens.focusedElevation) && b2.f_2.a(this.draggedElevation, tokens.draggedElevation) && b2.f_2.a(this.disabledElevation, tokens.disabledElevation);
    }

    @Override
    public final int hashCode() {
        // Folds pressed, hovered and focused into the running hash through h3.c_2.b, then adds
        // Float.hashCode(disabledElevation) at the end.
        int result = h3.c_2.b(h3.c_2.b(h3.c_2.b(Float.hashCode(this.defaultElevation) * 31, this.pressedElevation, 31), this.hoveredElevation, 31), this.focusedElevation, 31);
        return Float.hashCode(this.disabledElevation) + result;
    }
}
