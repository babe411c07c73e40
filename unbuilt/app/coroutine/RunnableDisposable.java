/*
 * Ties a Runnable to a ViewHost so it can be cancelled: dispose calls removeCallbacks(r) on
 * view.handler.
 */
package app.coroutine;

import coroutines.Disposable;

public final class RunnableDisposable implements Disposable {
    public final ViewHost view;
    public final Runnable r;

    public RunnableDisposable(ViewHost view, Runnable r) {
        this.view = view;
        this.r = r;
    }

    @Override
    public void dispose() {
        view.handler.removeCallbacks(r);
    }
}
