/*
 * Keeps simulated devices, their link-state monitor leases and per-device state flows keyed by
 * DeviceIdentifier, and judges whether a device's SoC build meets the minimum for its type.
 * Lookups and stopMonitoring hold the manager lock. monitorLinkState registers a listener under
 * the device's own lock and stores the resulting lease, which stopMonitoring later disposes before
 * dropping the device. deviceCallback, the companion app's device callback, keeps the set of device
 * ids and each device's state flow.
 */
package app.device.session

import analytics.events.Analytics
import compatibility.minimumBuildIncrementals
import device.CompatibilityResult
import device.ConnectionStatus
import device.DeviceIdentifier
import device.DeviceInfo
import device.DeviceModel
import device.sim.EmptyCallback
import device.sim.SimulatedDevice
import events.DeviceEvent
import events.DeviceEventRecord
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flowOf
import link.DeviceLease
import link.DeviceSession
import link.LinkStatus
import link.lease.NamedLease
import listeners.LinkStateListener
import logging.LogConfig
import status.RunState
import app.input.DeferredTask
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.Objects

class DeviceManager {
    val peerBuildInfoRequester = PeerBuildInfoRequester()
    val lock = Any()
    val linkedDevices = LinkedHashMap<DeviceIdentifier, SimulatedDevice>()
    val monitors = LinkedHashMap<DeviceIdentifier, DeviceLease>()
    var pendingSubscription: DeviceLease? = null
    var activeSubscription: DeviceLease? = null

    private val _deviceState = MutableStateFlow<Map<DeviceIdentifier, DeviceInfo>>(emptyMap())
    val deviceState: StateFlow<Map<DeviceIdentifier, DeviceInfo>> = _deviceState.asStateFlow()

    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * replay = 1 keeps the latest event for collectors that subscribe late.
     */
    internal val _events = MutableSharedFlow<DeviceInfo>(replay = 1)
    val deviceStates = LinkedHashMap<DeviceIdentifier, MutableStateFlow<DeviceInfo>>()
    val events: SharedFlow<DeviceInfo> = _events

    /** The ids of the linked devices, published as a new set on every change. */
    val deviceIdsFlow = MutableStateFlow<Set<DeviceIdentifier>>(emptySet())
    val deviceIds: StateFlow<Set<DeviceIdentifier>> = deviceIdsFlow.asStateFlow()
    val sessions = ConcurrentHashMap<DeviceIdentifier, DeviceSession>()
    // Set by the SDK's start-up: the companion app's device-callback registration and its
    // linked devices.
    var registration: Any? = null
    var devices: Any? = null

    companion object {
        // Compares the build incremental in the SoC build number with the minimum for the device type.
        @JvmStatic
        fun checkCompatibility(socBuildNumber: String?, deviceType: DeviceModel): CompatibilityResult {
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

            // A type with no minimum falls back to "0", so any of its builds is COMPATIBLE;
            // non-numeric text parses to 0.
            val buildIncrementalMinimum = minimumBuildIncrementals[deviceType] ?: "0"

            val incremental = buildIncremental.toLongOrNull() ?: 0L
            val minimum = buildIncrementalMinimum.toLongOrNull() ?: 0L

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
            return if (incremental >= minimum) {
                CompatibilityResult.COMPATIBLE
            } else {
                CompatibilityResult.DEVICE_UPDATE_REQUIRED
            }
        }
    }

    /**
     * The companion app's device callback: [discovered] true adds [device] to the device set and
     * starts watching its link, false forgets it.
     */
    fun deviceCallback(device: SimulatedDevice, discovered: Boolean) {
        // The state map and the id set are read and published under lock, so
        // concurrent discover and forget calls cannot interleave.
        synchronized(lock) {
            val name = device.deviceInfo.name
            LogConfig.level
            val deviceId = DeviceIdentifier(device.deviceInfo.id)
            // Works on a mutable copy of the current id set, and the result is published
            // as a new set below.
            val connectedDevices = deviceIdsFlow.value.toMutableSet()
            if (discovered) {
                // The event is tracked before any state is removed, so it carries the
                // SoC build known at that point.
                Analytics.trackEvent(DeviceEventRecord(10).apply {
                    event = DeviceEvent.DEVICE_DISCOVERED
                    id = deviceId.id
                    socBuild = deviceStates[deviceId]?.value?.socBuild
                })
                // An existing state is kept when a device is discovered again, so a SoC build
                // fetched earlier survives.
                if (deviceStates[deviceId] == null) {
                    val linkStatus = device.state.status
                    // Maps the link state into three statuses.
                    val connection = when (linkStatus) {
                        LinkStatus.UNKNOWN, LinkStatus.DISCONNECTED, LinkStatus.DISCONNECTING -> ConnectionStatus.DISCONNECTED
                        LinkStatus.CONNECTING -> ConnectionStatus.CONNECTING
                        LinkStatus.LOW, LinkStatus.MEDIUM, LinkStatus.HIGH -> ConnectionStatus.CONNECTED
                    }
                    deviceStates[deviceId] = MutableStateFlow(DeviceInfo(name, connection = connection, model = DeviceModel.RAYBAN_META))
                }
                connectedDevices.add(deviceId)
                linkedDevices[deviceId] = device
                monitorLinkState(deviceId, device)
            } else {
                Analytics.trackEvent(DeviceEventRecord(10).apply {
                    event = DeviceEvent.DEVICE_FORGOTTEN
                    id = deviceId.id
                    socBuild = deviceStates[deviceId]?.value?.socBuild
                })
                connectedDevices.remove(deviceId)
                deviceStates.remove(deviceId)
                stopMonitoring(deviceId)
            }
            connectedDevices.size
            // The updated set is published only after the per-device map has been changed.
            deviceIdsFlow.value = connectedDevices
        }
    }

    /** The session on [id], or null when no such device is linked. */
    fun openSession(id: DeviceIdentifier): DeviceSession? =
        if (id in deviceIds.value) sessions.getOrPut(id) { DeviceSession(id) } else null

    /** The run state of the session on [id]. */
    fun sessionState(id: DeviceIdentifier): Flow<RunState> = openSession(id)?.state ?: flowOf(RunState.STOPPED)

    fun getDeviceInfo(identifier: DeviceIdentifier): DeviceInfo? {
        synchronized(lock) {
            return deviceStates[identifier]?.value
        }
    }

    fun findStateForLinkedDevice(linkedDevice: SimulatedDevice): DeviceInfo? {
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
            // A device whose lease is already closed gets no listener, but a NamedLease with
            // EmptyCallback is still stored for the identifier.
            if (linkedDevice.leaseClosed.get()) {
                NamedLease("stateMonitors", EmptyCallback)
            } else {
                linkedDevice.stateListeners.add(listener)
                val currentState = linkedDevice.state
                // The listener is called at once with the current link state and reason rather
                // than waiting for a change.
                listener.invoke(currentState.status, currentState.info)
                val onDispose = DeferredTask(16, linkedDevice, listener)
                NamedLease("stateMonitors", onDispose)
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
            sessions.remove(deviceIdentifier)
        }
    }

}
