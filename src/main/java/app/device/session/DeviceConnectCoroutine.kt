package app.device.session

import core.StreamingException
import device.ConnectionStatus
import device.DeviceIdentifier
import device.PeerBuildInfoError
import device.sim.SimulatedDevice
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import logging.LogConfig

/**
 * Builds the coroutine that fetches the SoC build of [deviceId] and stores it, with its
 * compatibility and [connectionState], in the device's state.
 */
internal fun deviceConnectCoroutine(
    deviceId: DeviceIdentifier,
    owner: DeviceManager,
    simulatedDevice: SimulatedDevice,
    connectionState: ConnectionStatus
): suspend CoroutineScope.() -> Unit = {
    LogConfig.level
    val outcome = owner.peerBuildInfoRequester.awaitResponse(simulatedDevice, deviceId, 5.toDuration(DurationUnit.SECONDS))

    if (outcome.isSuccess) {
        // The fetch runs with a 5-second limit before the lock is taken, so owner.lock is not held
        // during it.
        val socBuild = outcome.getOrNull() as String
        synchronized(owner.lock) {
            val currentState = owner.deviceStates[deviceId]?.value
            if (currentState != null) {
                val compatibility = DeviceManager.checkCompatibility(socBuild, currentState.model)
                compatibility.toString()
                LogConfig.level
                // Keeps the name and model; only the connection status, SoC build and
                // compatibility change.
                val updatedState = currentState.copy(connection = connectionState, socBuild = socBuild, compatibility = compatibility)
                owner.deviceStates[deviceId]?.value = updatedState
                // Published only after the device's own flow is updated, so both carry the same
                // state.
                owner._events.tryEmit(updatedState)
            }
        }
    }
    val failure = outcome.exceptionOrNull()
    if (failure != null) {
        // Any failure is expected to be a StreamingException carrying a PeerBuildInfoError; any
        // other type throws here.
        val exception = failure as StreamingException
        val error = exception.error as PeerBuildInfoError
        exception.cause
        LogConfig.level
    }
}
