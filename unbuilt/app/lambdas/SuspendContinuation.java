/*
 * Continuation for SuspendRunner.run. It keeps the resumed result, the state label, and slots for
 * a RunState and a Mutex. On resumption it calls run again, passing itself.
 */
package app.lambdas;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.sync.Mutex;

public final class SuspendContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public RunState stateHolder;
    public Mutex collector;
    public final SuspendRunner owner;

    public SuspendContinuation(SuspendRunner owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        // The result is recorded before run is called again; on this path run's first argument is
        // null.
        this.result = object;
        // the sign bit tells run() that this call resumes a suspended one
        this.label |= Integer.MIN_VALUE;
        return this.owner.run(null, this);
    }
}
