/*
 * Holds one long, set to n1.q_2.k by the only constructor. Equality is based on n1.q_2.c, the hash
 * on the raw long, and the text on n1.q_2.i.
 */
package R0;

public final class RippleConfiguration {
    public final long a;

    public RippleConfiguration() {
        long unspecified = n1.q_2.k;
        this.a = unspecified;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RippleConfiguration)) {
            return false;
        }
        long other = ((RippleConfiguration) obj).a;
        return n1.q_2.c(this.a, other);
    }

    @Override
    public final int hashCode() {
        // Neither local affects the result, which is Long.hashCode(a) times 31.
        int ignored = n1.q_2.l;
        La.F_2 ignoredCompanion = La.G_2.e;
        return Long.hashCode(this.a) * 31;
    }

    @Override
    public final String toString() {
        return "RippleConfiguration(color=" + n1.q_2.i(this.a) + ", rippleAlpha=null)";
    }
}
