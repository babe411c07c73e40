package app.viewmodel.extras

import androidx.lifecycle.viewmodel.CreationExtras.Key

/**
 * A map of extras passed to [ViewModelProvider.Factory.create] methods.
 * @see [InitializerViewModelFactory]
 */
public abstract class CreationExtras {
    internal val extras = mutableMapOf<Key<*>, Any?>()

    /**
     * Returns a value associated with the given [key].
     */
    public abstract operator fun <T> get(key: Key<T>): T?

    final override fun equals(other: Any?): Boolean {
        // Equality ignores the subclass and compares only the map, so EmptyCreationExtras equals
        // an empty MutableCreationExtras.
        if (other !is CreationExtras) return false
        return extras == other.extras
    }

    final override fun hashCode(): Int {
        // Derived from the same map as equals, so equal extras always have equal hash codes.
        return extras.hashCode()
    }

    final override fun toString(): String {
        return "CreationExtras(extras=$extras)"
    }
}
