/*
 * Keeps simulated devices, their link-state monitor leases and per-device state flows keyed by
 * DeviceIdentifier, and judges whether a device's SoC build meets the minimum for its type.
 * Lookups and stopMonitoring hold the manager lock. monitorLinkState registers a listener under
 * the device's own lock and stores the resulting lease, which stopMonitoring later disposes before
 * dropping the device.
 */
package app.device.session

import compatibility.minimumBuildIncrementals
import device.sim.EmptyCallback
import device.sim.SimulatedDevice
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import leases.FailedLease
import lifecycle.DeviceLease
import listeners.LinkStateListener
import model.CompatibilityResult
import model.DeviceIdentifier
import model.DeviceState
import model.DeviceType
import app.input.DeferredTask
import app.util.AndroidUtils
import java.util.LinkedHashMap
import java.util.Objects

class DeviceManager {
    val peerBuildInfoRequester = AndroidUtils()
    val lock = Any()
    val linkedDevices = LinkedHashMap<DeviceIdentifier, SimulatedDevice>()
    val monitors = LinkedHashMap<DeviceIdentifier, DeviceLease>()
    var pendingSubscription: DeviceLease? = null
    var activeSubscription: DeviceLease? = null

    private val _deviceState = MutableStateFlow<Map<DeviceIdentifier, DeviceState>>(emptyMap())
    val deviceState: StateFlow<Map<DeviceIdentifier, DeviceState>> = _deviceState.asStateFlow()

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * replay = 1 keeps the latest event for collectors that subscribe late.
     */
    private val _events = MutableSharedFlow<SocEvent>(replay = 1)
    val deviceStates = LinkedHashMap<DeviceIdentifier, MutableStateFlow<DeviceState>>()
    val events: SharedFlow<SocEvent> = _events

    companion object {
        // Compares the build incremental in the SoC build number with the minimum for the device type.
        @JvmStatic
        fun checkCompatibility(socBuildNumber: String?, deviceType: DeviceType): CompatibilityResult {
            Objects.toString(deviceType)
            // Null or the literal "0" gives UNDEFINED before any parsing.
            if (socBuildNumber == null || socBuildNumber == "0") {
                return CompatibilityResult.UNDEFINED
            }

            val parts = socBuildNumber.split("/")
            // The incremental is the text before the first colon in the fifth slash-separated
            // field, so "a/b/c/d/123:user" gives "123". A fifth field without a colon, or fewer
            // than five fields, gives "0".
            val buildIncremental = if (parts.size >= 5) {
                val versionParts = parts[4].split(":")
                if (versionParts.size >= 2) versionParts.firstOrNull() ?: parts[4] else "0"
            } else {
                "0"
            }

            // A type with no minimum falls back to "0", and non-numeric text parses to 0, so any
            // build that reaches the comparison is COMPATIBLE.
            val buildIncrementalMinimum = minimumBuildIncrementals[deviceType] ?: "0"

            val incrementalInt = buildIncremental.toLongOrNull() ?: 0L
            val minimumInt = buildIncrementalMinimum.toLongOrNull() ?: 0L

            // Skip compatibility check for engineering builds
            if (buildIncremental.startsWith("eng")) {
                return CompatibilityResult.COMPATIBLE
            }

            // Check for emulator - internal builds that have _emu_ in the build number
            if (socBuildNumber.lowercase().contains("_emu_")) {
                // The emulator marker is matched case-insensitively in the whole build number, not
                // just in the incremental.
                return CompatibilityResult.COMPATIBLE
            }

            // For example, an incremental of 123 against a minimum of 150 gives
            // DEVICE_UPDATE_REQUIRED, while 150 or more is COMPATIBLE.
            return if (incrementalInt >= minimumInt) {
                CompatibilityResult.COMPATIBLE
            } else {
                CompatibilityResult.DEVICE_UPDATE_REQUIRED
            }
        }
    }

    fun findDeviceState(identifier: DeviceIdentifier): DeviceState? {
        synchronized(lock) {
            return deviceStates[identifier]?.value
        }
    }

    fun findStateForLinkedDevice(linkedDevice: SimulatedDevice): DeviceState? {
        synchronized(lock) {
            val id = DeviceIdentifier(linkedDevice.deviceInfo.id)
            return deviceStates[id]?.value
        }
    }


    fun findLinkedDevice(identifier: DeviceIdentifier): SimulatedDevice? = synchronized(lock) {
        linkedDevices[identifier]
    }

    fun monitorLinkState(identifier: DeviceIdentifier, linkedDevice: SimulatedDevice) {
        val listener = LinkStateListener(2, this, identifier, linkedDevice)
        val lease = synchronized(linkedDevice.lock) {
            // A device whose lease is already closed gets no listener, but a FailedLease with
            // EmptyCallback is still stored for the identifier.
            if (linkedDevice.leaseClosed.get()) {
                FailedLease("stateMonitors", EmptyCallback.INSTANCE)
            } else {
                linkedDevice.stateListeners.add(listener)
                val currentState = linkedDevice.state
                // The listener is called at once with the current link state and reason rather
                // than waiting for a change.
                listener.invoke(currentState.linkState, currentState.reason)
                val onDispose = DeferredTask(16, linkedDevice, listener)
                FailedLease("stateMonitors", onDispose)
            }
        }
        monitors[identifier] = lease
    }

    fun stopMonitoring(deviceIdentifier: DeviceIdentifier) {
        synchronized(lock) {
            // The lease is disposed before its entry is removed, and an unknown identifier leaves
            // all maps unchanged.
            monitors[deviceIdentifier]?.dispose()
            monitors.remove(deviceIdentifier)
            linkedDevices.remove(deviceIdentifier)
        }
    }

}
