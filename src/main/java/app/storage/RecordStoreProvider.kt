/*
 * Opens one encrypted preferences file and uses it as a one-time migration source for three
 * singleton record stores that all read the plain file acdc-shared-pref. loadStore picks the store
 * by kind: 5 the app store, 6 the device store through loadDeviceRecordStore, and any other value
 * the manifest store. Each path returns the cached instance if it is set. Otherwise it copies any
 * of its keys that are missing from the plain file but present in the encrypted file, then builds
 * and caches the store under that store's lock. createEncryptedStorage is called only on that
 * migration path, and it returns null instead of throwing.
 */
package app.storage

import app.input.AppRecordStore
import app.input.DeviceRecordStore
import app.input.ManifestStore
import logging.AppLog
import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.io.IOException
import java.security.GeneralSecurityException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.withTimeout

/**
 * The record-store loaders of the merged class (its other kinds stay in
 * unbuilt/app/storage/RecordStoreProvider.kt): kind 5 loads the app store, 6 the device store, and
 * any other kind the manifest store.
 */
class RecordStoreProvider(val kind: Int) {

    /**
     * Returns the encrypted preferences file, or logs and returns null when building the key or
     * opening the file fails or takes longer than 2000 ms. The three branches run the same steps
     * and differ only in the log tag, so kind chooses the tag and not the file.
     */
    suspend fun createEncryptedStorage(context: Context): SharedPreferences? {
        when(this.kind) {
            5 -> {
                try {
                    // The blocking work runs outside the timeout's scope, so the wait ends at the timeout.
                    return withTimeout(2000L) {
                        CoroutineScope(Dispatchers.IO).async {
                            // The key builder, file name and schemes are the same in every branch,
                            // so every kind opens the same encrypted file with the same default
                            // master key.
                            val masterKey = MasterKey.Builder(context)
                                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                                .build()
                            EncryptedSharedPreferences.create(
                                context,
                                "acdc-encrypted-shared-pref",
                                masterKey,
                                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                            )
                        }.await()
                    }
                } catch (e: TimeoutCancellationException) {
                    // The timeout clause must stay ahead of the Exception clause, because
                    // TimeoutCancellationException is also an Exception and would otherwise be
                    // logged as unexpected. Every clause ends in null, so no failure reaches the
                    // caller.
                    AppLog.logger.error("AppRecordStore", "Timeout while creating encrypted storage", e)
                    return null
                } catch (e: GeneralSecurityException) {
                    // GeneralSecurityException and IOException are the checked failures that
                    // building the key or creating the file can raise. These clauses differ from
                    // the others only in their log message.
                    AppLog.logger.error("AppRecordStore", "Could not create encrypted storage", e)
                    return null
                } catch (e: IOException) {
                    AppLog.logger.error("AppRecordStore", "IOException occurred while creating encrypted storage", e)
                    return null
                } catch (e: Exception) {
                    AppLog.logger.error("AppRecordStore", "Unexpected error while creating encrypted storage", e)
                    return null
                }
            }
            // Same steps as kind 5, logged under the DeviceRecordStore tag.
            6 -> {
                try {
                    // The blocking work runs outside the timeout's scope, so the wait ends at the timeout.
                    return withTimeout(2000L) {
                        CoroutineScope(Dispatchers.IO).async {
                            val masterKey = MasterKey.Builder(context)
                                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                                .build()
                            EncryptedSharedPreferences.create(
                                context,
                                "acdc-encrypted-shared-pref",
                                masterKey,
                                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                            )
                        }.await()
                    }
                } catch (e: TimeoutCancellationException) {
                    AppLog.logger.error("DeviceRecordStore", "Timeout while creating encrypted storage", e)
                    return null
                } catch (e: GeneralSecurityException) {
                    AppLog.logger.error("DeviceRecordStore", "Could not create encrypted storage", e)
                    return null
                } catch (e: IOException) {
                    AppLog.logger.error("DeviceRecordStore", "IOException occurred while creating encrypted storage", e)
                    return null
                } catch (e: Exception) {
                    AppLog.logger.error("DeviceRecordStore", "Unexpected error while creating encrypted storage", e)
                    return null
                }
            }
            else -> {
                // Any kind other than 5 or 6 takes this branch, logged under the
                // ManifestRecordStore tag.
                try {
                    // The blocking work runs outside the timeout's scope, so the wait ends at the timeout.
                    return withTimeout(2000L) {
                        CoroutineScope(Dispatchers.IO).async {
                            val masterKey = MasterKey.Builder(context)
                                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                                .build()
                            EncryptedSharedPreferences.create(
                                context,
                                "acdc-encrypted-shared-pref",
                                masterKey,
                                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                            )
                        }.await()
                    }
                } catch (e: TimeoutCancellationException) {
                    AppLog.logger.error("ManifestRecordStore", "Timeout while creating encrypted storage", e)
                    return null
                } catch (e: GeneralSecurityException) {
                    AppLog.logger.error("ManifestRecordStore", "Could not create encrypted storage", e)
                    return null
                } catch (e: IOException) {
                    AppLog.logger.error("ManifestRecordStore", "IOException occurred while creating encrypted storage", e)
                    return null
                } catch (e: Exception) {
                    AppLog.logger.error("ManifestRecordStore", "Unexpected error while creating encrypted storage", e)
                    return null
                }
            }
        }
    }
    
    /**
     * Returns the singleton for kind and creates it on first use. The return type is Any, so the
     * caller has to cast the result to the store type that matches the kind it asked for.
     */
    suspend fun loadStore(context: Context): Any {
        when(this.kind) {
            5 -> {
                // Fast path: a cached instance is returned without touching storage. The lock is
                // released before migration because Kotlin does not allow a suspending call such
                // as createEncryptedStorage inside a synchronized block.
                synchronized(AppRecordStore.lock) {
                    if (AppRecordStore.instance != null) {
                        return AppRecordStore.instance!!
                    }
                }
                // Migration is tried only while the private key is missing from the plain file.
                // Once the key has been copied, later loads never open the encrypted file.
                val unencryptedStorage = context.getSharedPreferences("acdc-shared-pref", Context.MODE_PRIVATE)
                if (!unencryptedStorage.contains("acdc-app-private-key")) {
                    val encryptedStorage = createEncryptedStorage(context)
                    // Comparing with == true turns the null from a failed open into false. A
                    // failed open therefore skips migration, and the store is built over the plain
                    // file alone.
                    if (encryptedStorage?.contains("acdc-app-private-key") == true) {
                        AppLog.logger.info("AppRecordStore", "Migrating from encrypted storage to unencrypted storage")
                        val encryptedKey = encryptedStorage.getString("acdc-app-private-key", null)
                        if (encryptedKey != null) {
                            // apply updates the in-memory preferences at once and writes to disk
                            // in the background, so the store built below already sees the copied
                            // key.
                            unencryptedStorage.edit().putString("acdc-app-private-key", encryptedKey).apply()
                        }
                    }
                }
                // Second check under the lock: if another caller set the instance while this one
                // was migrating, that instance is returned and no second store is built.
                synchronized(AppRecordStore.lock) {
                    return AppRecordStore.instance ?: AppRecordStore(unencryptedStorage).also {
                        AppRecordStore.instance = it
                    }
                }
            }
            6 -> {
                return loadDeviceRecordStore(context)
            }
            else -> {
                // Same fast path and lock pattern as kind 5, using the manifest store's lock.
                synchronized(ManifestStore.lock) {
                    if (ManifestStore.instance != null) {
                        return ManifestStore.instance!!
                    }
                }
                val unencryptedStorage = context.getSharedPreferences("acdc-shared-pref", Context.MODE_PRIVATE)
                // Migration is tried if either the manifest file or the authority public key is
                // missing from the plain file.
                if (!unencryptedStorage.contains("acdc-constellation-manifest-file") || !unencryptedStorage.contains("acdc-constellation-manifest-authority-public-key")) {
                    val encryptedStorage = createEncryptedStorage(context)
                    // Copies only when the encrypted file holds a key that the plain file lacks.
                    // Example: the plain file has the manifest but not the authority key, and the
                    // encrypted file has both; the second half of the condition is then true.
                    if ((encryptedStorage?.contains("acdc-constellation-manifest-file") == true && !unencryptedStorage.contains("acdc-constellation-manifest-file")) || (encryptedStorage?.contains("acdc-constellation-manifest-authority-public-key") == true && !unencryptedStorage.contains("acdc-constellation-manifest-authority-public-key"))) {
                        AppLog.logger.info("ManifestRecordStore", "Migrating from encrypted storage to unencrypted storage")
                        val editor = unencryptedStorage.edit()
                        // Both values are written whenever the encrypted file has them. In the
                        // example above, the manifest already in the plain file is overwritten by
                        // the encrypted copy.
                        val encryptedManifest = encryptedStorage.getString("acdc-constellation-manifest-file", null)
                        if (encryptedManifest != null) {
                            editor.putString("acdc-constellation-manifest-file", encryptedManifest)
                        }
                        val encryptedAuthorityKey = encryptedStorage.getString("acdc-constellation-manifest-authority-public-key", null)
                        if (encryptedAuthorityKey != null) {
                            editor.putString("acdc-constellation-manifest-authority-public-key", encryptedAuthorityKey)
                        }
                        // A single apply commits both keys together.
                        editor.apply()
                    }
                }
                synchronized(ManifestStore.lock) {
                    return ManifestStore.instance ?: ManifestStore(unencryptedStorage).also {
                        ManifestStore.instance = it
                    }
                }
            }
        }
    }
    
    /**
     * Same check, migrate and create sequence for the device store, keyed on the
     * acdc-device-uuid-map entry.
     */
    private suspend fun loadDeviceRecordStore(context: Context): DeviceRecordStore {
        synchronized(DeviceRecordStore.lock) {
            if (DeviceRecordStore.instance != null) {
                return DeviceRecordStore.instance!!
            }
        }
        val unencryptedStorage = context.getSharedPreferences("acdc-shared-pref", Context.MODE_PRIVATE)
        if (!unencryptedStorage.contains("acdc-device-uuid-map")) {
            val encryptedStorage = createEncryptedStorage(context)
            if (encryptedStorage?.contains("acdc-device-uuid-map") == true) {
                AppLog.logger.info("DeviceRecordStore", "Migrating from encrypted storage to unencrypted storage")
                val editor = unencryptedStorage.edit()
                val encryptedValue = encryptedStorage.getString("acdc-device-uuid-map", null)
                if (encryptedValue != null) {
                    editor.putString("acdc-device-uuid-map", encryptedValue)
                }
                editor.apply()
            }
        }
        // Second check under the lock keeps a single DeviceRecordStore even when two loads overlap
        // during migration.
        synchronized(DeviceRecordStore.lock) {
            return DeviceRecordStore.instance ?: DeviceRecordStore(unencryptedStorage).also {
                DeviceRecordStore.instance = it
            }
        }
    }
}
