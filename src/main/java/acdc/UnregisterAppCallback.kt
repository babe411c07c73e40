package acdc

import android.os.DeadObjectException
import binding.BindError
import errors.AcdcError
import ipc.AcdcService
import ipc.UnregistrationRequest
import logging.AppLog
import result.KeyResult

/**
 * Handles the outcome of binding to the ACDC service: unregisters the app once the service is
 * available, or reports the [BindError] to [callback].
 */
internal class UnregisterAppCallback(
    private val registrar: AcdcSecureRegistrar,
    private val callback: (KeyResult) -> Unit
) : (Any?) -> Unit {
  /**
   * Any value other than a BindError is taken to be the bound service; null or another type makes
   * the cast throw.
   */
  override fun invoke(maybeService: Any?): Unit = when (maybeService) {
    is BindError -> onBindError(maybeService)
    else -> onService(maybeService as AcdcService)
  }

  /**
   * Unregisters the app and the callback from [service]. A failure of the calls is mapped to
   * an [AcdcError] and handed to the [ResultCallback].
   */
  private fun onService(service: AcdcService) {
    val request = UnregistrationRequest()
    // One ResultCallback serves both service calls and any error report.
    val resultCallback = ResultCallback(registrar, callback)
    // The catches run from specific to general, so the Exception clause must stay last; each
    // failure calls onError once.
    try {
      service.unregister(request, resultCallback)

      // Runs only if unregister returned normally; a throw from unregister skips this step.
      service.unregisterCallback(resultCallback)
    } catch (exception: SecurityException) {
      AppLog.error(
          "ACDCSecureRegistrarDelegate", "Cannot unregister app because this app is not trusted", exception
      )
      resultCallback.onError(AcdcError.SECURITY_EXCEPTION_UPON_BINDING_TO_MWA_ACDC_SERVICE)
    } catch (exception: DeadObjectException) {
      AppLog.error(
          "ACDCSecureRegistrarDelegate",
          "Cannot unregister app because the Meta View app dropped the IPC connection. " +
              "This can happen if the Meta View app crashed.",
          exception
      )
      resultCallback.onError(AcdcError.DEAD_OBJECT_EXCEPTION_UPON_BINDING_TO_MWA_ACDC_SERVICE)
    } catch (exception: Exception) {
      AppLog.error(
          "ACDCSecureRegistrarDelegate", "Cannot unregister app due to a generic failure", exception
      )
      resultCallback.onError(AcdcError.GENERIC_EXCEPTION_UPON_BINDING_TO_MWA_ACDC_SERVICE)
    }
  }

  /** Maps a [BindError] to the matching [AcdcError] and reports it. */
  private fun onBindError(error: BindError): Unit =
      when (error) {
        BindError.FAILED_TO_BIND -> AcdcError.FAILED_TO_BIND_TO_MWA_ACDC_SERVICE
        BindError.SECURITY_EXCEPTION_UPON_BIND_SERVICE -> AcdcError.SECURITY_EXCEPTION_UPON_BINDING_TO_MWA_ACDC_SERVICE
      }.reportError()

  /** Forwards the error to [callback] as a failed [KeyResult]. */
  private fun AcdcError.reportError() {
    callback(KeyResult(this, false))
  }
}
