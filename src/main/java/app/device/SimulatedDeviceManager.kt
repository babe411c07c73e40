/*
 * Creates simulated devices through the simulator client, wraps each in a device host, and records
 * the pair by device identifier until closeAll removes them. Creation and teardown both run under
 * one lock, so the counter and the session map change together. Each new host is announced by
 * dispatching a pairing event after it has been stored.
 */
package app.device

import android.content.Context
import buildinfo.SocBuildNumbers
import config.AdvertisingData
import config.CasEventSender
import config.CompletionTracker
import device.DeviceIdentifier
import device.DeviceModel
import dispatch.EventDispatcher
import event.EventType
import feature.AdvertisementProvider
import feature.FeatureProvider
import host.DeviceHost
import kotlin.Pair
import model.DelegateHolder
import model.DeviceEvent
import services.PeerBuildInfoService
import session.SessionState
import device.sim.SimulatedDevice
import simulator.SimulatorClient

/**
 * Creates [DeviceHost] instances backed by simulated devices and keeps track of
 * them until they are closed.
 */
class SimulatedDeviceManager(context: Context, val client: SimulatorClient) {
    val appContext = context.applicationContext
    val lock = Any()
    val sessions = LinkedHashMap<DeviceIdentifier, Pair<SimulatedDevice, DeviceHost>>()
    var counter = 0

    fun createSimulatedDevice(): DeviceHost = synchronized(lock) {
        // Pre-increment makes the first name end in #1, and the counter is never reset, not even
        // by closeAll.
        val name = "Simulated RBM #${++counter}"
        val simDevice = client.createDevice(name)
        val tracker = CompletionTracker()
        val socBuild = SocBuildNumbers.BY_MODEL[DeviceModel.RAYBAN_META] ?: ""
        val host = DeviceHost(
            simDevice,
            AdvertisingData(28),
            tracker,
            FeatureProvider(appContext, tracker),
            AdvertisementProvider(appContext, tracker),
            CasEventSender(2552),
            PeerBuildInfoService(100, socBuild),
        )
        // The identifier is pulled out of the host's session; if any cast does not match, a
        // ClassCastException is thrown and nothing is stored.
        val deviceId = ((host.session as SessionState).delegate as DelegateHolder).target as DeviceIdentifier
        // A repeated identifier replaces the earlier pair.
        sessions[deviceId] = simDevice to host
        // Announce the new device as a pairing event.
        val event = DeviceEvent(16)
        event.deviceId = deviceId.id
        event.code = 258
        event.type = EventType.PAIR
        EventDispatcher.dispatch(event)
        host
    }

    fun closeAll() = synchronized(lock) {
        // If removeDevice throws, the loop stops and the map is not cleared.
        sessions.values.forEach { (simDevice, _) ->
            client.removeDevice(simDevice)
        }
        sessions.clear()
    }

    companion object {
        @JvmField
        var INSTANCE: SimulatedDeviceManager? = null
        @JvmField
        val INSTANCE_LOCK = Any()
    }
}
