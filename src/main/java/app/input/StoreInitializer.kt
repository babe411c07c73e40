/*
 * All five jobs are launched before the first await, so none waits on another. The awaits then run
 * in argument order, and an exception from a loader is rethrown at its await.
 */
package app.input

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

// Loads all record stores in parallel and builds the repository from them
class StoreInitializer(private val appContext: Context) {

    suspend fun invoke(scope: CoroutineScope): KeyRepository {
        val appRecordsDeferred = scope.async { AppRecordLoader(appContext).run() }
        val manifestsDeferred = scope.async { ManifestLoader(appContext).run() }
        val legacyAppRecordsDeferred = scope.async { LegacyAppRecordLoader(appContext).run() }
        val legacyManifestsDeferred = scope.async { LegacyManifestLoader(appContext).run() }
        val devicesDeferred = scope.async { DeviceRecordLoader(appContext).run() }
        // Argument order must match the constructor: current app, current manifest, legacy app,
        // legacy manifest, device.
        return KeyRepository(appRecordsDeferred.await(), manifestsDeferred.await(), legacyAppRecordsDeferred.await(), legacyManifestsDeferred.await(), devicesDeferred.await())
    }
}
