package app.viewmodel.extras

import androidx.lifecycle.viewmodel.CreationExtras.Key

/**
 * An empty implementation of [CreationExtras]. It is used when no extras are explicitly defined.
 */
public object EmptyCreationExtras : CreationExtras() {
    /**
     * Always null. The extras map stays empty, so this equals any CreationExtras with no entries.
     */
    override fun <T> get(key: Key<T>): T? = null
}
