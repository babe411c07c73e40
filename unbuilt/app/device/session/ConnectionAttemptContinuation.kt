/*
 * Suspends until the peer answers a build-info request or the attempt fails, and returns an
 * Outcome either way. Without a connection it resumes at once with CONNECTION_NOT_AVAILABLE.
 * Otherwise it opens a LocalChannel on channel 100, registers a DispatchCallback for cancellation,
 * sets a SwitchedFunction1 holding the continuation as the channel's e, and sends an empty type-1
 * request. If sending throws i_2 or IllegalStateException, the channel is closed and the result is
 * PROTOCOL_ERROR.
 */
package app.device.session

import com.facebook.wearable.datax.Connection
import com.facebook.wearable.datax.LocalChannel
import device.sim.SimulatedDevice
import app.dispatch.ActionSwitchFunction1
import app.dispatch.DispatchCallback
import app.dispatch.SwitchedFunction1
import kotlinx.coroutines.suspendCancellableCoroutine
import model.DeviceIdentifier
import model.Failure
import model.Outcome
import app.util.AndroidUtils
import java.nio.ByteBuffer
import kotlin.coroutines.resume
import w6.i_2
import w6.j_2

suspend fun connectionAttempt(
    linkedDevice: SimulatedDevice,
    deviceIdentifier: DeviceIdentifier,
    peerBuildInfoRequester: AndroidUtils
): Outcome = suspendCancellableCoroutine { continuation ->
    val connection: Connection? = linkedDevice.connection
    if (connection == null) {
        continuation.resume(Outcome(Result.failure(Failure(PeerBuildInfoError.CONNECTION_NOT_AVAILABLE, null))))
        // Returning here means a missing connection never opens a channel.
        return@suspendCancellableCoroutine
    }

    val channelId = 100
    val localChannel = LocalChannel(connection, channelId)
    continuation.invokeOnCancellation(DispatchCallback(localChannel, 19))
    val switchedFunction1 = SwitchedFunction1(deviceIdentifier, peerBuildInfoRequester, continuation, localChannel)
    localChannel.e = switchedFunction1

    ActionSwitchFunction1(deviceIdentifier, localChannel, continuation)
    UnitCallback(0)

    try {
        // Empty request payload of type 1
        val buffer = ByteBuffer.allocateDirect(0)
        localChannel.d(j_2(1, buffer))
    } catch (e: i_2) {
        localChannel.close()
        continuation.resume(Outcome(Result.failure(Failure(PeerBuildInfoError.PROTOCOL_ERROR, e))))
    } catch (e: IllegalStateException) {
        localChannel.close()
        continuation.resume(Outcome(Result.failure(Failure(PeerBuildInfoError.PROTOCOL_ERROR, e))))
    }

}
