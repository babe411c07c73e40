/*
 * No-argument callback that calls update on the stored PopupHost with the captured done callback,
 * style options, delay and layout direction, then returns Unit. Every invocation forwards the same
 * stored values.
 */
package app.lambdas;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import unit.LayoutDirection;

public final class CompletionCallback implements Function0 {
    public final PopupHost presenter;
    public final Function0 onDone;
    public final StyleOptions options;
    public final long delayMs;
    public final LayoutDirection animation;

    public CompletionCallback(PopupHost presenter, Function0 onDone, StyleOptions options, long delayMs, LayoutDirection animation) {
        this.presenter = presenter;
        this.onDone = onDone;
        this.options = options;
        this.delayMs = delayMs;
        this.animation = animation;
    }

    @Override
    public final Object invoke() {
        this.presenter.update(this.onDone, this.options, this.delayMs, this.animation);
        return Unit.INSTANCE;
    }
}
