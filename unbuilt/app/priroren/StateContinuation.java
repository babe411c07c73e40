/*
 * Resume frame for a StateCollector's suspending emit. When resumed, it records the result, flags
 * the label and calls emit again with this frame, so emit can carry on from its saved label.
 */
package app.priroren;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import dispatch.StateCollector;

public final class StateContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final StateCollector owner;

    public StateContinuation(StateCollector owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sign bit marks the collector call as being resumed
        this.label |= Integer.MIN_VALUE;
        return this.owner.emit(null, this);
    }
}
