/*
 * After a 30-second wait, turns a holder state still in Unregistering into UnregisterFailed; any
 * other state reached meanwhile is left unchanged.
 */
package bluetooth

import kotlinx.coroutines.delay
import registration.RegistrationError
import registration.UnregisterFailed
import registration.Unregistering
import session.ConnectionManager

class UnregisterTimeout(private val holder: ConnectionManager) {
    /**
     * Cancelling the calling coroutine during the delay ends await without touching the state.
     */
    suspend fun await() {
        // 30 秒后仍在注销中则视为失败
        delay(30_000)
        synchronized(holder.lock) {
            if (holder.state.value is Unregistering) {
                holder.setState(UnregisterFailed(RegistrationError.FAILED_TO_UNREGISTER))
            }
        }
    }
}
