package app.viewmodel.extras

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * [ViewModelProvider.Factory] that creates a view model with the first [ViewModelInitializer]
 * registered for the requested class.
 *
 * @param initializers A list of [ViewModelInitializer] instances used to create the factory
 */
public class InitializerViewModelFactory internal constructor(
    private vararg val initializers: ViewModelInitializer<*>
) : ViewModelProvider.Factory {
    /**
     * The first initializer whose class matches wins if several are registered. Class matching is
     * exact, so a subclass is not served by an initializer registered for its parent.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        @Suppress("UNCHECKED_CAST")
        return initializers.firstOrNull { it.clazz == modelClass.kotlin }?.initializer?.invoke(extras) as T? ?: throw IllegalArgumentException(
            "No initializer set for given class ${modelClass.kotlin.qualifiedName}"
        )
    }
}
