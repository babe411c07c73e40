// Stand-in for the host that runs simulated glasses with their services (the glasses' firmware is
// not available here). Its session's delegate holds the key that the glasses are known by.
package host

import config.AdvertisingData
import config.CasEventSender
import config.CompletionTracker
import config.Sensors
import device.DeviceKey
import device.sim.SimulatedDevice
import feature.AdvertisementProvider
import feature.FeatureProvider
import model.DelegateHolder
import session.SessionState

class DeviceHost(
    val device: SimulatedDevice,
    val advertising: AdvertisingData,
    val tracker: CompletionTracker,
    val features: FeatureProvider,
    val advertisements: AdvertisementProvider,
    val casEvents: CasEventSender,
    val sensors: Sensors,
) {
    val session: Any = SessionState(DelegateHolder(DeviceKey(device.deviceInfo.id.toString())))
}
