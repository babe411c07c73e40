/*
 * Coroutine body that replaces the job held by a JobHolder. It takes out the previous job,
 * launches a JobBody in the given scope with that previous job, and tries to publish the new job
 * atomically. It finishes in one step without suspending and yields true or false as its result.
 * create copies the scope into a fresh instance, and invoke builds one and runs it with Unit.
 */
package app.tasks2;

import b9.b0_2;
import b9.p0_2;
import b9.v_2;
import b9.y_2;

import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class JobStartCoroutine extends SuspendLambda implements Function2 {
    public Object scope;
    public final JobHolder owner;

    public JobStartCoroutine(JobHolder owner, Continuation continuation) {
        super(2, continuation);
        this.owner = owner;
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        JobStartCoroutine flow = new JobStartCoroutine(this.owner, continuation);
        flow.scope = scope;
        return flow;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((JobStartCoroutine) create((v_2) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons output = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        v_2 scope = (v_2) this.scope;
        JobHolder holder = this.owner;
        // Takes the previous job out of the reference and hands it to the new one
        b0_2 expected = (b0_2) holder.jobRef.getAndSet(null);
        AtomicReference neld = holder.jobRef;
        p0_2 launched = y_2.v(scope, null, null, new JobBody(expected, holder, null), 3);
        // A failed compareAndSet is retried only while the slot reads null again. Once another job
        // holds the slot, the newly launched job is not stored and false is returned.
        while (true) {
            // Sets the new job reference
            if (neld.compareAndSet(null, launched)) {
                // Returns true if set succeeded, false if another job is already set
                return true;
            }
            if (neld.get() != null) {
                return false;
            }
        }
    }
}
