package app.viewmodel.extras

import app.core2.AppRuntimeHelper

/**
 * An empty implementation of [CreationExtras]. It is used when no extras are explicitly defined.
 */
public object EmptyCreationExtras : CreationExtras() {
    /**
     * Always null. The extras map stays empty, so this equals any CreationExtras with no entries.
     */
    override fun <T> get(key: AppRuntimeHelper<T>): T? = null
}
