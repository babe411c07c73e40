package callbacks

import acdc.AcdcSecureRegistrar
import result.KeyResult

/**
 * Manifest-change callback, picked by [kind]. Kind 9 re-reads the registrar's manifest: the app is
 * registered while the stored manifest verifies and lists the app's key.
 */
class DispatchingCallback(val target: Any?, val kind: Int) : (Any?) -> Unit {
    override fun invoke(record: Any?) = when (kind) {
        9 -> {
            val registrar = target as AcdcSecureRegistrar
            val result: KeyResult = registrar.store.loadManifest()
            registrar.setRegistered(result.success)
        }
        else -> throw IllegalArgumentException("kind $kind")
    }
}
