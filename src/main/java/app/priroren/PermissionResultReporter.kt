package app.priroren

import kotlinx.coroutines.sync.withLock

class PermissionResultReporter(
    private val requestedStatus: ga.n_2,
    private val plugin: WearablesSession,
) {
    suspend fun report() {
        plugin.lock.withLock {
            // Any status other than ga.m_2.a reports "denied"; with no pending result nothing is
            // sent.
            plugin.pendingResult?.success(
                if (requestedStatus == ga.m_2.a) "granted" else "denied"
            )
            // Cleared under the lock so the next CameraPermissionRequest can proceed.
            plugin.pendingResult = null
        }
    }
}
