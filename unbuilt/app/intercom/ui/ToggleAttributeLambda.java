/*
 * One Function2 class covers two composables: the constructor used sets kind to 0 or 1, and the
 * Object-typed fields hold different types for each. invoke switches on kind and casts the fields
 * back. It calls w1_2.e for kind 0 and BooleanAttributeCollectorKt.d otherwise.
 */
package app.intercom.ui;

import R0.A0_2;
import R0.w1_2;

import io.intercom.android.sdk.views.compose.BooleanAttributeCollectorKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ToggleAttributeLambda implements Function2 {

    public final int kind;
    public final Object label;
    public final Object description;
    public final Object attributes;
    public final int flags;

    public final boolean enabled;
    public final Function0 onClick;
    public final boolean checked;
    public final boolean pressed;
    public final boolean focused;

    /**
     * Kind 0: label and description are Strings and attributes is an A0_2, matching the casts in
     * the first branch of invoke.
     */
    public ToggleAttributeLambda(String label, boolean enabled, Function0 onClick, boolean checked, boolean pressed, boolean focused, String description, A0_2 attributes, int flags) {
        this.kind = 0;
        this.label = label;
        this.enabled = enabled;
        this.onClick = onClick;
        this.checked = checked;
        this.pressed = pressed;
        this.focused = focused;
        this.description = description;
        this.attributes = attributes;
        this.flags = flags;
    }

    /**
     * Kind 1: label is a u0.n0_2, description a Boolean and attributes a D0.a_2. The parameters
     * arrive in a different order from the first constructor.
     */
    public ToggleAttributeLambda(u0.n0_2 label, Boolean description, boolean enabled, D0.a_2 attributes, boolean checked, boolean pressed, boolean focused, Function0 onClick, int flags) {
        this.kind = 1;
        this.label = label;
        this.description = description;
        this.enabled = enabled;
        this.attributes = attributes;
        this.checked = checked;
        this.pressed = pressed;
        this.focused = focused;
        this.onClick = onClick;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        switch (this.kind) {
            case 0 -> {
                U0.n_2 composer = (U0.n_2) arg1;
                ((Integer) arg2).getClass();
                // Only kind 0 sets the low bit of flags before going through B.
                int changed = U0.b_2.B(flags | 1);
                w1_2.e((String) label, enabled, onClick, checked, pressed, focused, (String) description, (A0_2) attributes, composer, changed);
                return Unit.a;
            }

            default -> {
                U0.n_2 composer = (U0.n_2) arg1;
                // Here arg2 is unboxed and passed on together with the raw flags, and the result
                // of d is returned in place of Unit.
                int value = (Integer) arg2;
                return BooleanAttributeCollectorKt.d((u0.n0_2) label, (Boolean) description, enabled, (D0.a_2) attributes, checked, pressed, focused, onClick, flags, composer, value);
            }
        }
    }
}
