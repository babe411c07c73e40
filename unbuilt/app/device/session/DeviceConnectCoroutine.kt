package app.device.session

import basics.FailureValue
import basics.Outcomes
import device.sim.SimulatedDevice
import devices.ConnectionStatus
import devices.DeviceException
import devices.DeviceKey
import devices.DeviceState
import flows.ValueFlowImpl
import logging.LogConfig
import tasks.TaskScope
import timeunits.DurationUnitKind
import timing.Durations

/**
 * Builds the coroutine that fetches the label of [deviceId] and stores it, together with
 * [connectionState], in the device's state.
 */
internal fun deviceConnectCoroutine(
    deviceId: DeviceKey,
    owner: DeviceSessionOwner,
    simulatedDevice: SimulatedDevice,
    connectionState: ConnectionStatus
): suspend TaskScope.() -> Unit = {
    LogConfig.level
    val outcome = owner.connector.fetchLabel(simulatedDevice, deviceId, Durations.of(5, DurationUnitKind.SECONDS))

    if (outcome !is FailureValue) {
        // The fetch runs with a 5-second limit before the lock is taken, so owner.lock is not held
        // during it.
        val label = outcome as String
        synchronized(owner.lock) {
            val currentState = (owner.deviceStates[deviceId] as ValueFlowImpl?)?.value as DeviceState?
            if (currentState != null) {
                val streamingState = DeviceSessionOwner.shortLabelFor(label, currentState.streaming)
                streamingState.toString()
                LogConfig.level
                // Keeps the MAC address and streaming value; only the connection status and labels
                // change.
                val updatedState = DeviceState(currentState.macAddress, connectionState, currentState.streaming, label, streamingState)
                (owner.deviceStates[deviceId] as ValueFlowImpl?)?.updateState(null, updatedState)
                // Published only after the device's own flow is updated, so both carry the same
                // state.
                owner.stateUpdates.publish(updatedState)
            }
        }
    }
    val failure = Outcomes.exceptionOrNull(outcome)
    if (failure != null) {
        // Any failure is expected to be a DeviceException carrying a SessionError; any other type
        // throws here.
        val exception = failure as DeviceException
        val error = exception.error() as SessionError
        exception.cause
        LogConfig.level
    }
}
