/*
 * Completion handler that acts on its SessionManager according to kind: 0 clears the connecting
 * flag, 1 follows a finished pause with a stop, and any other value detaches the collected
 * listeners, empties all four lists and sets the session to null. No branch reads the result
 * value.
 */
package app.session

import app.callback.CompletionCallback
import logging.LogConfig

class SessionTeardownCallback(
    val kind: Int,
    val owner: SessionManager,
) : Function1<Int, kotlin.Unit> {
    override fun invoke(result: Int) {
        when (kind) {
            0 -> { LogConfig.level; owner.connecting.set(false) }
            1 -> { LogConfig.level; owner.session?.stop(CompletionCallback(NoOpCallback.noOpStop, 24)) }
            else -> {
                LogConfig.level
                for (l in owner.mediaListeners) {
                    // With no session, the detach calls are skipped but the lists are still
                    // cleared below.
                    owner.session?.c(l)
                }
                for (l in owner.sessionEventListeners) {
                    owner.session?.d(l)
                }
                // No listener of this kind can be registered; any entry is rejected.
                for (l in owner.pendingListeners) {
                    if (l != null) throw ClassCastException()
                    if (owner.session != null) throw NullPointerException()
                }
                for (l in owner.healthEventListeners) {
                    owner.session?.b(l)
                }
                owner.mediaListeners.clear()
                owner.sessionEventListeners.clear()
                owner.pendingListeners.clear()
                owner.healthEventListeners.clear()
                // The next ConnectEvent then builds a fresh session.
                owner.session = null
            }
        }
    }
}
