/*
 * Binds the service, then lets UnregisterAppCallback unregister the app or report the bind error.
 */
package acdc

import result.KeyResult

internal suspend fun AcdcSecureRegistrar.unregisterApp(
  callback: (KeyResult) -> Unit,
) {
  val result = serviceConfig.bind()
  result.onSuccess(UnregisterAppCallback(this, callback))
  result.onFailure(UnregisterAppCallback(this, callback))
}
