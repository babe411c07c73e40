package app.viewmodel.extras

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

/**
 * ViewModel initializer instructions.
 *
 * @param T ViewModel type
 * @param clazz ViewModel class
 * @property initializer lambda to be invoked to create an instance of ViewModel
 */
public class ViewModelInitializer<T : ViewModel>(
    val clazz: KClass<T>,
    val initializer: CreationExtras.() -> T
)
