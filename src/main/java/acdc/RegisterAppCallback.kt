package acdc

import android.os.DeadObjectException
import binding.BindError
import errors.AcdcError
import ipc.AcdcService
import ipc.RegistrationRequest
import logging.AppLog
import result.KeyResult

/**
 * Handles the outcome of binding to the ACDC service: registers the app once the service is
 * available, or reports the [BindError] to [callback].
 */
internal class RegisterAppCallback(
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
   * Registers the app with [service]. A failure of the call itself is mapped to an [AcdcError]
   * and handed to the [ResultCallback].
   */
  private fun onService(service: AcdcService) {
    val request = RegistrationRequest(registrar.getPublicKey().serialize())
    val resultCallback = ResultCallback(registrar, callback)
    // The catches run from specific to general; the Exception clause must stay last or it would
    // catch the other cases first.
    val error = try {
      service.register(request, resultCallback)
      // Returning on success means the error report below runs only when register throws.
      return
    } catch (exception: SecurityException) {
      AppLog.error(
          "ACDCSecureRegistrarDelegate", "Cannot register app because this app is not trusted", exception
      )
      AcdcError.SECURITY_EXCEPTION_UPON_BINDING_TO_MWA_ACDC_SERVICE
    } catch (exception: DeadObjectException) {
      AppLog.error(
          "ACDCSecureRegistrarDelegate",
          "Cannot register app because the Meta View app dropped the IPC connection. " +
              "This can happen if the Meta View app crashed.",
          exception
      )
      AcdcError.DEAD_OBJECT_EXCEPTION_UPON_BINDING_TO_MWA_ACDC_SERVICE
    } catch (exception: Exception) {
      AppLog.error(
          "ACDCSecureRegistrarDelegate", "Cannot register app due to a generic failure", exception
      )
      AcdcError.GENERIC_EXCEPTION_UPON_BINDING_TO_MWA_ACDC_SERVICE
    }
    // A failed call is reported through the same ResultCallback that register would have used.
    resultCallback.onError(error)
  }

  /** Maps a [BindError] to the matching [AcdcError] and reports it. */
  private fun onBindError(error: BindError): Unit =
      when (error) {
        BindError.FAILED_TO_BIND -> AcdcError.FAILED_TO_BIND_TO_MWA_ACDC_SERVICE
        BindError.SECURITY_EXCEPTION_UPON_BIND_SERVICE -> AcdcError.SECURITY_EXCEPTION_UPON_BINDING_TO_MWA_ACDC_SERVICE
      }.reportError()

  /** Forwards the error to [callback] as a failed [KeyResult]. */
  private fun AcdcError.reportError() = callback(KeyResult(this, false))
}
