/*
 * A size-bounded cache whose behaviour depends on which constructor built it. Kind 0 is built from
 * a ConfigStore with room for 20 entries. It turns an app-id key into an EES config by loading the
 * stored bytes from the database and applying the parsed result to the store, then returns what
 * the store's eesCache holds for that key. Kind 1 takes its size from the caller, weighs each
 * entry by its EntryValue size, and passes removed entries to the owner's eviction handler. Any
 * other kind and method pairing falls back to SizedCache.
 */
package measurement

import cache.SizedCache
import cachemap.EntryMap
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.internal.measurement.E_2
import common.CacheLock
import entries.EntryKey
import entries.EntryValue
import eviction.EvictionHandler
import storage.CacheOwner
import java.util.LinkedHashMap
import java.util.Objects

class ConfigCacheLoader private constructor(
    @JvmField val kind: Int,
    @JvmField val owner: Any,
    maxSize: Int,
) : SizedCache<Any?, Any?>(maxSize) {

    /**
     * Loads the EES config from the database on cache miss.
     */
    constructor(store: ConfigStore) : this(kind = 0, owner = Objects.requireNonNull(store), maxSize = 20)

    /**
     * Forwards evicted entries to the owner's eviction handler.
     */
    constructor(i: Int, cacheOwner: CacheOwner) : this(kind = 1, owner = cacheOwner, maxSize = i)

    /**
     * For kind 0 the key must be a non-empty String. If the database has no row, the result is
     * null. Otherwise the result is the eesCache entry for the key after applyConfig, which can
     * also be null.
     */
    override fun create(key: Any?): Any? {
        return when (kind) {
            0 -> {
                val str = key as String

                Preconditions.checkNotEmpty(str)

                val store = owner as ConfigStore
                // The store is checked with verifyReady, and the database with ensureInitialized,
                // before loadConfig touches the database.
                store.verifyReady()

                Preconditions.checkNotEmpty(str)
                val database: ConfigDatabase = store.engine.database
                MeasurementEngine.ensureInitialized(database)
                val stored = database.loadConfig(str)
                if (stored == null) {
                    null
                } else {
                    val logger = (store.host as MeasurementService).logger
                    MeasurementService.checkInitialized(logger)

                    logger.verbose.logValue(str, "Populate EES config from database on cache miss. appId")
                    // The stored bytes are parsed and applied first, so the eesCache lookup below
                    // runs only after applyConfig has finished.
                    store.applyConfig(str, store.parseConfig(str, stored.data as ByteArray))
                    val cache = store.eesCache
                    // Take a snapshot of the cache contents under its lock
                    val map = synchronized(cache.lock as CacheLock) {
                        val set = (cache.table as EntryMap).map.entries
                        val size = set.size
                        val copy = LinkedHashMap<Any?, Any?>(size)
                        val set1 = (cache.table as EntryMap).map.entries
                        for (entry in set1) {
                            copy.put(entry.key, entry.value)
                        }
                        copy
                    }
                    // The cast is nullable, so a key that is missing from the snapshot makes
                    // create return null rather than throw.
                    map[str] as E_2?
                }
            }
            else -> super.create(key)
        }
    }

    /**
     * Kind 1 passes the key and the removed EntryValue's value, metadata and size to the handler.
     * The newValue argument is not used on this path.
     */
    override fun onEntryRemoved(key: Any?, oldValue: Any?, newValue: Any?) {
        when (kind) {
            1 -> {
                val entryKey = key as EntryKey
                val removed = oldValue as EntryValue
                ((owner as CacheOwner).evictionHandler as EvictionHandler)
                    .onEvicted(entryKey, removed.value, removed.metadata, removed.size)
            }
            else -> super.onEntryRemoved(key, oldValue, newValue)
        }
    }

    /**
     * In kind 1 each entry counts as its own EntryValue.size rather than the superclass's default
     * weight.
     */
    override fun sizeOf(key: Any?, value: Any?): Int = when (kind) {
        1 -> (value as EntryValue).size
        else -> super.sizeOf(key, value)
    }
}
