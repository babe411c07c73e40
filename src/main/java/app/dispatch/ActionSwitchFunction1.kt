package app.dispatch

import app.input.KeyRepository
import com.facebook.wearable.datax.LocalChannel
import com.facebook.wearable.datax.TransportError
import core.StreamingException
import device.DeviceIdentifier
import device.PeerBuildInfoError
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import logging.LogConfig
import result.KeyResult

/**
 * Runs one of several behaviours chosen by caseId, casting first and second per case. Case 1 saves
 * the manifest; case 13 fails a peer build-info request on a link error. The other cases stay in
 * unbuilt/app/dispatch/ActionSwitchFunction1.kt.
 */
class ActionSwitchFunction1(
    val caseId: Int,
    val first: Any?,
    val second: Any?
) : Function1<Any?, Any?> {
  /**
   * Builds case 13, so the channel is first and the continuation second.
   */
  constructor(token: DeviceIdentifier, channel: LocalChannel, continuation: CancellableContinuation<Result<Any?>>) :
      this(13, channel, continuation)

  override fun invoke(p1: Any?): Any? {
    return when (caseId) {
      1 -> {
        val repo = first as KeyRepository
        val manifestStore = repo.manifestRecordStore
        val manifestBytes = second as ByteArray
        // The same bytes go to the current store first and then the legacy one. If the first write
        // throws, the legacy store keeps its old record.
        manifestStore.write(manifestBytes)
        repo.legacyManifestRecordStore.write(manifestBytes)
        KeyResult(Unit, true)
      }

      13 -> {
        val error = p1 as TransportError
        LogConfig.level
        (first as LocalChannel).close()
        val failure = Result.failure<Any?>(StreamingException(PeerBuildInfoError.PROTOCOL_ERROR, error))
        @Suppress("UNCHECKED_CAST")
        (second as CancellableContinuation<Result<Any?>>).resume(failure)
        Unit
      }

      else -> throw IllegalArgumentException("caseId $caseId")
    }
  }
}
