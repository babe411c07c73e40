package app.dispatch

import com.facebook.wearable.datax.LocalChannel
import com.facebook.wearable.datax.TypedBuffer
import core.StreamingException
import device.DeviceIdentifier
import device.PeerBuildInfoError
import app.device.session.PeerBuildInfoRequester
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import logging.LogConfig

/**
 * Runs one of several behaviours chosen by caseId. The meaning and type of first, second and third
 * differ per case, and each case casts them, so a capture of the wrong type fails with
 * ClassCastException. Case 1 reads a peer's build-info answer; the other cases are not in the
 * build.
 */
class SwitchedFunction1(
    val caseId: Int,
    val first: Any?,
    val second: Any?,
    val third: Any?
) : Function1<Any?, Any?> {
  /**
   * Builds case 1, so the parser becomes first, the continuation second and the channel third.
   */
  constructor(
      token: DeviceIdentifier,
      parser: PeerBuildInfoRequester,
      continuation: CancellableContinuation<Result<Any?>>,
      channel: LocalChannel
  ) : this(1, parser, continuation, channel)

  @Suppress("UNCHECKED_CAST")
  override fun invoke(p1: Any?): Any? =
      when (caseId) {
        1 -> {
          val buffer = p1 as TypedBuffer
          val channel = third as LocalChannel
          val continuation = second as CancellableContinuation<Result<Any?>>
          buffer.length
          LogConfig.level
          try {
            val message = (first as PeerBuildInfoRequester).parseSocBuildNumber(buffer)
            // A null parse result becomes INVALID_RESPONSE instead of an exception, so a caller
            // can tell a malformed reply from a failed request.
            val response = if (message != null) {
              Result.success(message)
            } else {
              Result.failure<Any?>(StreamingException(PeerBuildInfoError.INVALID_RESPONSE, null))
            }
            continuation.resume(response)
          } catch (exception: Exception) {
            LogConfig.level
            // Any failure while parsing or resuming is reported as a failed request.
            continuation.resume(
                Result.failure(
                    StreamingException(PeerBuildInfoError.FIRMWARE_REQUEST_FAILED, exception)))
          } finally {
            // Runs after a success, after a failure and if the failure path throws, so the channel
            // is never left open by this case.
            channel.close()
          }
          Unit
        }

        else -> throw IllegalArgumentException("caseId $caseId")
      }
}
