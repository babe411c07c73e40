package app.input

import android.content.Context
import app.storage.RecordStoreProvider

// The loaders that StoreInitializer runs in parallel. The current stores load through
// RecordStoreProvider; the legacy ones are the encrypted preferences that older versions wrote,
// or the current preferences where the encrypted ones cannot be opened.

class AppRecordLoader(private val context: Context) {
    suspend fun run() = AppRecordStore.factory.loadStore(context) as AppRecordStore
}

class DeviceRecordLoader(private val context: Context) {
    suspend fun run() = DeviceRecordStore.factory.loadStore(context) as DeviceRecordStore
}

class ManifestLoader(private val context: Context) {
    suspend fun run() = RecordStoreProvider(7).loadStore(context) as ManifestStore
}

class LegacyAppRecordLoader(private val context: Context) {
    suspend fun run(): AppRecordStore {
        val prefs = legacyPrefs(context, AppRecordStore.factory)
        return synchronized(AppRecordStore.lock) {
            AppRecordStore.legacyInstance ?: AppRecordStore(prefs).also { AppRecordStore.legacyInstance = it }
        }
    }
}

class LegacyManifestLoader(private val context: Context) {
    suspend fun run() = ManifestStore(legacyPrefs(context, RecordStoreProvider(7)))
}

private suspend fun legacyPrefs(context: Context, provider: RecordStoreProvider) =
    provider.createEncryptedStorage(context) ?: context.getSharedPreferences("acdc-shared-pref", Context.MODE_PRIVATE)
