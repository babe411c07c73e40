/*
 * Like CaptureFailedReplier, answers a Flutter call with a CAPTURE_FAILED error, but takes the
 * text from a caught Exception. invoke creates a fresh instance tied to the continuation and runs
 * its single-step body.
 */
package app.priroren;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.ResultKt;

import io.flutter.plugin.common.MethodChannel.Result;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class CaptureErrorReplier extends SuspendLambda implements Function2<Object, Object, Object> {
    public CaptureErrorReplier(Result result, Exception error, Continuation continuation) {
        super(2, continuation);

        this.result = result;
        this.error = error;
    }

    @Override
    public final Object invokeSuspend(Object $result) {

        ResultKt.throwOnFailure($result);

        String message = this.error.getMessage();
        // Falls back to toString when the message is null, so a bare IOException gives
        // "java.io.IOException" rather than a null message.
        String message_ = message == null ? this.error.toString() : message;

        this.result.error("CAPTURE_FAILED", message_, null);

        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // The scope argument is ignored; copies differ only in their continuation.
        return new CaptureErrorReplier(this.result, this.error, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((CaptureErrorReplier) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    public final Result result;
    public final Exception error;
}
