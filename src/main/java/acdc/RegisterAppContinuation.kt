/*
 * Binds the service, then lets RegisterAppCallback register the app or report the bind error.
 */
package acdc

import result.KeyResult

internal suspend fun AcdcSecureRegistrar.registerApp(
  callback: (KeyResult) -> Unit,
) {
  val result = serviceConfig.bind()
  result.onSuccess(RegisterAppCallback(this, callback))
  result.onFailure(RegisterAppCallback(this, callback))
}
