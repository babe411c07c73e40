/*
 * Suspends until the peer answers a build-info request or the attempt fails, and returns a
 * Result either way. Without a connection it resumes at once with CONNECTION_NOT_AVAILABLE.
 * Otherwise it opens a LocalChannel on channel 100, registers a DispatchCallback for cancellation,
 * sets a SwitchedFunction1 holding the continuation as the channel's e, an ActionSwitchFunction1
 * as its error callback and a UnitCallback as its close callback, and sends an empty type-1
 * request. If sending throws DataXException or IllegalStateException, the channel is closed and
 * the result is PROTOCOL_ERROR.
 */
package app.device.session

import com.facebook.wearable.datax.Connection
import com.facebook.wearable.datax.DataXException
import com.facebook.wearable.datax.LocalChannel
import com.facebook.wearable.datax.TypedBuffer
import core.StreamingException
import device.DeviceIdentifier
import device.PeerBuildInfoError
import device.sim.SimulatedDevice
import app.dispatch.ActionSwitchFunction1
import app.dispatch.DispatchCallback
import app.dispatch.SwitchedFunction1
import kotlinx.coroutines.suspendCancellableCoroutine
import java.nio.ByteBuffer
import kotlin.coroutines.resume

suspend fun connectionAttempt(
    linkedDevice: SimulatedDevice,
    deviceIdentifier: DeviceIdentifier,
    peerBuildInfoRequester: PeerBuildInfoRequester
): Result<Any?> = suspendCancellableCoroutine { continuation ->
    val connection: Connection? = linkedDevice.connection
    if (connection == null) {
        continuation.resume(Result.failure(StreamingException(PeerBuildInfoError.CONNECTION_NOT_AVAILABLE, null)))
        // Returning here means a missing connection never opens a channel.
        return@suspendCancellableCoroutine
    }

    val channelId = 100
    val localChannel = LocalChannel(connection, channelId)
    continuation.invokeOnCancellation { DispatchCallback(localChannel, 19)(it) }
    localChannel.e = SwitchedFunction1(deviceIdentifier, peerBuildInfoRequester, continuation, localChannel)

    localChannel.onError = ActionSwitchFunction1(deviceIdentifier, localChannel, continuation)
    localChannel.onClosed = UnitCallback(0)

    try {
        // Empty request payload of type 1
        val buffer = ByteBuffer.allocateDirect(0)
        localChannel.d(TypedBuffer(1, buffer))
    } catch (e: DataXException) {
        localChannel.close()
        continuation.resume(Result.failure(StreamingException(PeerBuildInfoError.PROTOCOL_ERROR, e)))
    } catch (e: IllegalStateException) {
        localChannel.close()
        continuation.resume(Result.failure(StreamingException(PeerBuildInfoError.PROTOCOL_ERROR, e)))
    }

}
