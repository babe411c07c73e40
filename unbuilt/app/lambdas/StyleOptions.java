/*
 * Popup style settings whose three fields are fixed at construction: enabled, focusable and the
 * Inherit flag policy. Since none can differ, any two instances compare equal. equals checks
 * identity first and then all three fields; hashCode mixes the same fields through H_2.d.
 */
package app.lambdas;

import io.flutter.plugins.camerax.H_2;
import popup.FlagPolicy;

public final class StyleOptions {
    public final boolean isEnabled;
    public final boolean isFocusable;
    public final FlagPolicy layoutDirection = FlagPolicy.Inherit;

    public StyleOptions() {
        this.isEnabled = true;
        this.isFocusable = true;
    }

    @Override
    public final boolean equals(Object object) {
        StyleOptions styleOptions;
        if (this != object) {
            return object instanceof StyleOptions && this.layoutDirection == (styleOptions = (StyleOptions) object).layoutDirection && this.isFocusable == styleOptions.isFocusable && this.isEnabled == styleOptions.isEnabled;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return Boolean.hashCode(this.isFocusable) + H_2.d(this.layoutDirection.hashCode() * 31, this.isEnabled, 29791);
    }
}
