/*
 * Coroutine body that answers a pending Flutter method call with a CAPTURE_FAILED error carrying a
 * fixed message. invoke builds a fresh copy bound to the new continuation and runs it at once. The
 * body has no suspension point, so it finishes in one step.
 */
package app.priroren;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.ResultKt;

import io.flutter.plugin.common.MethodChannel.Result;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class CaptureFailedReplier extends SuspendLambda implements Function2<Object, Object, Object> {
    public CaptureFailedReplier(Result result, String message, Continuation continuation) {
        super(2, continuation);

        this.result = result;
        this.message = message;
    }

    @Override
    public final Object invokeSuspend(Object $result) {

        // If the coroutine was resumed with a failure, it is rethrown here before any reply is
        // sent.
        ResultKt.throwOnFailure($result);
        this.result.error("CAPTURE_FAILED", this.message, null);

        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new CaptureFailedReplier(this.result, this.message, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((CaptureFailedReplier) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    public final Result result;
    public final String message;
}
