package app.viewmodel.extras

import androidx.lifecycle.viewmodel.CreationExtras.Key

/**
 * Mutable implementation of [CreationExtras].
 *
 * Use [put] to add extra information.
 */
public class MutableCreationExtras : CreationExtras {

    /**
     * Creates an empty instance of mutable [CreationExtras].
     */
    public constructor() : this(EmptyCreationExtras)

    /**
     * Creates a mutable instance of [CreationExtras] with initial values copied
     * from [initialExtras].
     */
    public constructor(initialExtras: CreationExtras) {
        // Entries are copied at construction time, so later changes to initialExtras are not seen
        // here.
        extras.putAll(initialExtras.extras)
    }

    override operator fun <T> get(key: Key<T>): T? {
        @Suppress("UNCHECKED_CAST")
        return extras[key] as T?
    }

    /**
     * Puts a value associated with a [key].
     */
    public fun <T> put(key: Key<T>, t: T?) {
        // Replaces any earlier value for key. Storing null still adds the key, which changes
        // equals even though get returns null either way.
        extras[key] = t
    }
}
