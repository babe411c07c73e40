package app.dispatch

import app.input.KeyRepository
import result.KeyResult

/**
 * Runs one of several behaviours chosen by caseId, casting first and second per case. Only the
 * manifest save (case 1) is here; the other cases stay in unbuilt/app/dispatch/ActionSwitchFunction1.kt.
 */
class ActionSwitchFunction1(
    val caseId: Int,
    val first: Any?,
    val second: Any?
) : Function1<Any?, Any?> {
  override fun invoke(p1: Any?): Any? {
    return when (caseId) {
      1 -> {
        val repo = first as KeyRepository
        val manifestStore = repo.manifestRecordStore
        val secureBytes = second as ByteArray
        // The same bytes go to the current store first and then the legacy one. If the first write
        // throws, the legacy store keeps its old record.
        manifestStore.write(secureBytes)
        repo.legacyManifestRecordStore.write(secureBytes)
        KeyResult(Unit, true)
      }

      else -> throw IllegalArgumentException("caseId $caseId")
    }
  }
}
