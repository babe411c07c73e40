/*
 * Immutable wrapper for an int unit code; two instances are equal, and hash the same, exactly when
 * their codes match. toString gives "Hour" for 0, "Minute" for 1 and an empty string for any other
 * code.
 */
package app.lambdas;

public final class DurationUnit {
    public final int unit;

    @Override
    public final boolean equals(Object object) {
        return object instanceof DurationUnit && this.unit == ((DurationUnit) object).unit;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.unit);
    }

    @Override
    public final String toString() {
        int n = this.unit;
        if (n == 0) {
            return "Hour";
        }
        if (n == 1) {
            return "Minute";
        }
        return "";
    }

    public DurationUnit(int unit) {
        this.unit = unit;
    }
}
