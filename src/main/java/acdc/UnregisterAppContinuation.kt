package acdc

import result.KeyResult

internal suspend fun AcdcSecureRegistrar.unregisterApp(
  function: (KeyResult) -> Unit,
) {
  val result = serviceConfig.bind()
  // Each outcome gets its own callback, which tells a BindError from a service itself.
  result.onSuccess(UnregisterAppCallback(this, function))
  result.onFailure(UnregisterAppCallback(this, function))
}
