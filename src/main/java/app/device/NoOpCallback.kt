/*
 * Callback that ignores every key result, shared through one instance.
 */
package app.device

import result.KeyResult

class NoOpCallback : (KeyResult) -> Unit {
  override fun invoke(keyResult: KeyResult) {}

  companion object {
    val INSTANCE = NoOpCallback()
  }
}
