/*
 * Hands ViewModelProvider an instance by converting the requested Kotlin class to its Java class
 * and returning what X_2.i gives for it; the creation extras are never read.
 */
package closeables

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import com.google.android.gms.internal.auth.X_2
import kotlin.reflect.KClass

/**
 * A [ViewModelProvider.Factory] that creates a [ViewModel] from its Java class.
 */
internal object CloseableViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(
        modelClass: KClass<T>,
        extras: CreationExtras,
    ): T {
        return X_2.i(modelClass.java)
    }
}
