/*
 * After a 30-second wait, turns a holder state still in Registering into RegisterFailed; any other
 * state reached meanwhile is left unchanged.
 */
package bluetooth

import kotlinx.coroutines.delay
import registration.RegisterFailed
import registration.RegistrationError
import registration.Registering
import session.ConnectionManager

class RegisterTimeout(private val holder: ConnectionManager) {
    /**
     * Cancelling the calling coroutine during the delay ends await without touching the state.
     */
    suspend fun await() {
        // 30 秒后仍在注册中则视为失败
        delay(30_000)
        synchronized(holder.lock) {
            if (holder.state.value is Registering) {
                holder.setState(RegisterFailed(RegistrationError.FAILED_TO_REGISTER))
            }
        }
    }
}
