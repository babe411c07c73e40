/*
 * Like CaptureFailedReplier, answers a Flutter call with a CAPTURE_FAILED error, but takes the
 * text from a caught Exception. invoke creates a fresh instance tied to the continuation and runs
 * its single-step body.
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

public final class CaptureErrorReplier extends SuspendBlock implements Function2 {
    public CaptureErrorReplier(Result result, Exception error, ResumeHandle continuation) {
        super(2, continuation);

        this.result = result;
        this.error = error;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        SuspendMarker suspended = SuspendMarker.COROUTINE_SUSPENDED;

        Coroutines.throwOnFailure($result);

        String message = this.error.getMessage();
        // Falls back to toString when the message is null, so a bare IOException gives
        // "java.io.IOException" rather than a null message.
        String message_ = message == null ? this.error.toString() : message;

        this.result.error("CAPTURE_FAILED", message_, null);

        return Unit.INSTANCE;
    }

    @Override
    public final ResumeHandle create(Object value, ResumeHandle continuation) {
        // The scope argument is ignored; copies differ only in their continuation.
        return new CaptureErrorReplier(this.result, this.error, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((CaptureErrorReplier) create((TaskScope) scope, (ResumeHandle) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    public final Result result;
    public final Exception error;
}
