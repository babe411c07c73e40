/*
 * Coroutine body that answers a pending Flutter method call with a CAPTURE_FAILED error carrying a
 * fixed message. invoke builds a fresh copy bound to the new continuation and runs it at once. The
 * body has no suspension point, so it finishes in one step.
 */
package app.priroren;

import async.TaskScope;
import coroutine.ResumeHandle;
import coroutineimpl.SuspendBlock;
import support.Coroutines;
import suspension.SuspendMarker;

import io.flutter.plugin.common.MethodChannel.Result;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class CaptureFailedReplier extends SuspendBlock implements Function2 {
    public CaptureFailedReplier(Result result, String message, ResumeHandle continuation) {
        super(2, continuation);

        this.result = result;
        this.message = message;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        SuspendMarker suspended = SuspendMarker.COROUTINE_SUSPENDED;

        // If the coroutine was resumed with a failure, it is rethrown here before any reply is
        // sent.
        Coroutines.throwOnFailure($result);
        this.result.error("CAPTURE_FAILED", this.message, null);

        return Unit.INSTANCE;
    }

    @Override
    public final ResumeHandle create(Object value, ResumeHandle continuation) {
        return new CaptureFailedReplier(this.result, this.message, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((CaptureFailedReplier) create((TaskScope) scope, (ResumeHandle) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    public final Result result;
    public final String message;
}
