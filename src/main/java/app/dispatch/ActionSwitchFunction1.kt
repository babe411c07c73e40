package app.dispatch

import com.facebook.wearable.datax.LocalChannel
import com.facebook.wearable.datax.TransportError
import core.StreamingException
import device.DeviceIdentifier
import device.PeerBuildInfoError
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import logging.LogConfig

/**
 * Runs one of several behaviours chosen by caseId, casting first and second per case. Case 13
 * fails a peer build-info request on a link error; the other cases are not in the build.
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
