package app.priroren

import kotlinx.coroutines.sync.withLock

class PermissionResultReporter(
    private val requestedStatus: status.PermissionStatus,
    private val plugin: WearablesSession,
) {
    suspend fun report() {
        plugin.lock.withLock {
            // Any status other than status.Granted reports "denied"; with no pending result nothing is
            // sent.
            plugin.pendingResult?.success(
                if (requestedStatus == status.Granted) "granted" else "denied"
            )
            // Cleared under the lock so the next CameraPermissionRequest can proceed.
            plugin.pendingResult = null
        }
    }
}
