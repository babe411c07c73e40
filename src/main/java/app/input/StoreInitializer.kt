package app.input

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

// Loads all record stores in parallel and builds the repository from them
class StoreInitializer(private val appContext: Context) {

    /**
     * All five loaders start before the first await, so they run concurrently. If any loader
     * throws, its await rethrows and no repository is built.
     */
    suspend fun invoke(owner: CoroutineScope): KeyRepository {
        val appRecordsDeferred = owner.async { AppRecordLoader(appContext).run() }
        val manifestsDeferred = owner.async { ManifestLoader(appContext).run() }
        val legacyAppRecordsDeferred = owner.async { LegacyAppRecordLoader(appContext).run() }
        val legacyManifestsDeferred = owner.async { LegacyManifestLoader(appContext).run() }
        val devicesDeferred = owner.async { DeviceRecordLoader(appContext).run() }
        return KeyRepository(appRecordsDeferred.await(), manifestsDeferred.await(), legacyAppRecordsDeferred.await(), legacyManifestsDeferred.await(), devicesDeferred.await())
    }
}
