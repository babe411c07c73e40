/*
 * Coroutine context element registered under ExceptionHandlerKey.INSTANCE; handleException has an
 * empty body, so any throwable delivered to this handler is dropped without being logged or
 * rethrown.
 */
package app.coroutine;

import coroutines.ErrorCode;
import coroutines.ExceptionHandlerKey;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

public final class ExceptionHandlerImpl
        extends AbstractCoroutineContextElement
        implements ErrorCode {
    private volatile Object _preHandler = this;

    public ExceptionHandlerImpl() {
        super(ExceptionHandlerKey.INSTANCE);
    }

    @Override
    public void handleException(Throwable throwable, CoroutineContext context) {
        // Ignores the exception.
    }
}
