package acdc

import android.os.IBinder
import ipc.AcdcService
import ipc.ServiceProxy

internal object AsInterfaceFunction : (IBinder?) -> AcdcService {
  override fun invoke(binder: IBinder?): AcdcService {
    // Uses the local implementation when there is one, otherwise a proxy over the binder.
    val maybeServer =
        if (binder == null) null
        else binder.queryLocalInterface(AcdcService.DESCRIPTOR) as? AcdcService
            ?: ServiceProxy().also { it.remote = binder }
    // A null binder leaves maybeServer null, so this throws NullPointerException.
    return maybeServer!!
  }
}
