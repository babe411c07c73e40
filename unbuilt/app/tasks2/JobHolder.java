/*
 * Shares the current job through an atomic reference, along with a single-use flag and an
 * animatable scroll offset that starts at zero.
 */
package app.tasks2;

import state.Animatable;

import java.util.concurrent.atomic.AtomicReference;

public final class JobHolder {
    public final boolean singleUse;
    public final AtomicReference jobRef;
    public final Animatable scrollOffset;

    public JobHolder(boolean isAnimated) {
        this.singleUse = isAnimated;
        this.jobRef = new AtomicReference(null);
        this.scrollOffset = new Animatable(0.0f);
    }
}
