package acdc

import app.dispatch.ActionSwitchFunction1
import errors.AcdcError
import ipc.AcdcCallback
import result.KeyResult

/**
 * Receives the companion app's answers to a register or unregister call: a new manifest is saved
 * to the registrar's key repository (ActionSwitchFunction1 case 1), an error reported as a failed
 * [KeyResult]. Either way the outcome goes to [callback].
 */
internal class ResultCallback(
    private val registrar: AcdcSecureRegistrar,
    private val callback: (KeyResult) -> Unit
) : AcdcCallback {
  override fun onResult(manifest: ByteArray) {
    callback(ActionSwitchFunction1(1, registrar.store, manifest).invoke(null) as KeyResult)
  }

  override fun onError(error: AcdcError) {
    callback(KeyResult(error, false))
  }
}
