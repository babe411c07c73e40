/*
 * Combines the current and legacy key and manifest stores behind one repository lock. The clear
 * methods wipe both generations, while loadManifest reads the stored manifest bytes and passes
 * them to verifyManifest. verifyManifest builds a Manifest from the stored authority key and then
 * checks it with the app private key. Within this class the repository lock is taken before any
 * store lock. Java monitors are reentrant, so nested or repeated acquisitions of the same lock
 * within one call never block.
 */
package app.input

import app.ownership.OwnershipType
import com.facebook.wearable.airshield.security.PrivateKey
import com.facebook.wearable.airshield.security.PublicKey
import com.facebook.wearable.manifest.Manifest
import link.lease.NamedLease
import result.KeyResult

class KeyRepository(
    val appRecordStore: AppRecordStore,
    val manifestRecordStore: ManifestStore,
    val legacyAppRecordStore: AppRecordStore,
    val legacyManifestRecordStore: ManifestStore,
    deviceRecordStore: DeviceRecordStore
) {

    /**
     * Nulls the key in both the current and legacy stores and saves each, so the preference entry
     * is removed in both; each store's lock is taken separately while the repository lock stays
     * held.
     */
    fun clearAppKeys() {
        synchronized(lock) {
            synchronized(AppRecordStore.lock) {
                (appRecordStore.privateKeyHolder.value as PrivateKeyHolder).privateKey = null
                appRecordStore.save()
            }
            synchronized(AppRecordStore.lock) {
                (legacyAppRecordStore.privateKeyHolder.value as PrivateKeyHolder).privateKey = null
                legacyAppRecordStore.save()
            }
        }
    }

    /**
     * Both clears run under the repository lock, so no other repository method can run between
     * them.
     */
    fun clearManifests() {
        synchronized(lock) {
            manifestRecordStore.clear()
            legacyManifestRecordStore.clear()
        }
    }

    /**
     * Reads only the current store; the legacy store's key is never returned here.
     */
    fun getPrivateKey(): PrivateKey? {
        synchronized(lock) {
            synchronized(AppRecordStore.lock) {
                return (appRecordStore.privateKeyHolder.value as PrivateKeyHolder).privateKey
            }
        }
    }

    /**
     * The stored bytes may be null and are passed on unchecked.
     */
    fun loadManifest(): KeyResult {
        synchronized(lock) {
            val manifestData: ByteArray? = synchronized(lock) {
                synchronized(ManifestStore.lock) {
                    manifestRecordStore.currentRecord().manifestBytes
                }
            }

            return verifyManifest(manifestData)
        }
    }

    // Checks the data against the stored authority key, then the devices against the app key
    fun verifyManifest(manifestBytes: ByteArray?): KeyResult {
        var errorCode: ErrorCode? = null
        synchronized(lock) {
            val authorityKey: PublicKey? = synchronized(lock) {
                synchronized(ManifestStore.lock) {
                    manifestRecordStore.currentRecord().publicKey
                }
            }

            // Without a stored authority key nothing can be checked, so this fails before the
            // manifest bytes are used.
            if (authorityKey == null) {
                return KeyResult(ErrorCode.PUBLIC_AUTHORITY_KEY_NOT_FOUND, false)
            }

            val binaryManifest = Manifest()
            Manifest.a(binaryManifest, authorityKey.serialize())
            val result = binaryManifest.e(manifestBytes)
            // Each result maps onto the data error code of the same name.
            when (result) {
                Manifest.Result.OK -> errorCode = null
                Manifest.Result.INVALID_FORMAT -> errorCode = ErrorCode.LOAD_DATA_FAILED_DUE_TO_INVALID_FORMAT
                Manifest.Result.INVALID_SIGNATURE -> errorCode = ErrorCode.LOAD_DATA_FAILED_DUE_TO_INVALID_SIGNATURE
                Manifest.Result.KEY_MISSING -> errorCode = ErrorCode.LOAD_DATA_FAILED_DUE_TO_KEY_MISSING
                Manifest.Result.INVALID_KEY -> errorCode = ErrorCode.LOAD_DATA_FAILED_DUE_TO_INVALID_KEY
                Manifest.Result.INSUFFICIENT_ACCESS -> errorCode = ErrorCode.LOAD_DATA_FAILED_DUE_TO_INSUFFICIENT_ACCESS
                Manifest.Result.UNKNOWN_ERROR -> errorCode = ErrorCode.LOAD_DATA_FAILED_DUE_TO_UNKNOWN_ERROR
            }

            // Any non-OK result stops here, before the private key is looked up; for example
            // INVALID_SIGNATURE returns LOAD_DATA_FAILED_DUE_TO_INVALID_SIGNATURE with false.
            if (errorCode != null) {
                return KeyResult(errorCode!!, false)
            }

            // getPrivateKey re-enters the repository lock already held here.
            val key = getPrivateKey()
            if (key == null) {
                return KeyResult(ErrorCode.PRIVATE_APP_KEY_NOT_FOUND, false)
            }

            val ownershipTypeFirst = OwnershipType.AppFirstParty
            val appResult = binaryManifest.f(key)
            // The same mapping, using the device error codes.
            when (appResult) {
                Manifest.Result.OK -> {}
                Manifest.Result.INVALID_FORMAT -> errorCode = ErrorCode.LOAD_DEVICES_FAILED_DUE_TO_INVALID_FORMAT
                Manifest.Result.INVALID_SIGNATURE -> errorCode = ErrorCode.LOAD_DEVICES_FAILED_DUE_TO_INVALID_SIGNATURE
                Manifest.Result.KEY_MISSING -> errorCode = ErrorCode.LOAD_DEVICES_FAILED_DUE_TO_KEY_MISSING
                Manifest.Result.INVALID_KEY -> errorCode = ErrorCode.LOAD_DEVICES_FAILED_DUE_TO_INVALID_KEY
                Manifest.Result.INSUFFICIENT_ACCESS -> errorCode = ErrorCode.LOAD_DEVICES_FAILED_DUE_TO_INSUFFICIENT_ACCESS
                Manifest.Result.UNKNOWN_ERROR -> errorCode = ErrorCode.LOAD_DEVICES_FAILED_DUE_TO_UNKNOWN_ERROR
            }

            if (errorCode != null) {
                return KeyResult(errorCode!!, false)
            }

            // On success the result carries the built Manifest itself instead of an error code.
            return KeyResult(binaryManifest, true)
        }
    }

    /**
     * The lease comes from the current manifest store only; legacy manifest changes are not
     * subscribed.
     */
    fun subscribeManifestChanges(onManifestChanged: (Any?) -> Unit): NamedLease {
        synchronized(lock) {
            return manifestRecordStore.subscribe(onManifestChanged)
        }
    }

    companion object {
        /**
         * Guards all repository methods across every instance and is the outermost lock in this
         * class's lock order.
         */
        val lock = Object()
        var instance: KeyRepository? = null
    }
}
