/*
 * Implements u0.e0_2 by forwarding each of its four methods to the e0_2 currently held in
 * delegate. That holder starts as a u0.g0_2 built from four zeros.
 */
package app.intercom.ui;

public final class DelegatingPaddingValues implements u0.e0_2 {

    public final U0.k0_2 delegate = U0.b_2.u(new u0.g0_2
            (0f,
            0f,
            0f,
            0f));

    public DelegatingPaddingValues() {
    }

    @Override
    public final float a() {
        // getValue is read afresh on every call rather than cached, so the result always reflects
        // the value the holder has at that moment.
        return ((u0.e0_2) delegate.getValue()).a();
    }

    @Override
    public final float b(b2.m_2 layoutDirection) {
        return ((u0.e0_2) delegate.getValue()).b(layoutDirection);
    }

    @Override
    public final float c(b2.m_2 layoutDirection) {
        return ((u0.e0_2) delegate.getValue()).c(layoutDirection);
    }

    @Override
    public final float d() {
        return ((u0.e0_2) delegate.getValue()).d();
    }
}
