/*
 * Coroutine context element registered under CoroutineExceptionHandler.Key; handleException has an
 * empty body, so any throwable delivered to this handler is dropped without being logged or
 * rethrown.
 */
package app.coroutine;

import kotlinx.coroutines.CoroutineExceptionHandler;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

public final class ExceptionHandlerImpl
        extends AbstractCoroutineContextElement
        implements CoroutineExceptionHandler {
    private volatile Object _preHandler = this;

    public ExceptionHandlerImpl() {
        super(CoroutineExceptionHandler.Key);
    }

    @Override
    public void handleException(CoroutineContext context, Throwable throwable) {
        // Ignores the exception.
    }
}
