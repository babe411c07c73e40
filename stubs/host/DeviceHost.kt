// Stand-in for the host that runs simulated glasses with their services (the glasses' firmware is
// not available here). It offers the peer-build-info service on the glasses' end of the link; its
// session's delegate holds the id that the glasses are known by.
package host

import config.AdvertisingData
import config.CasEventSender
import config.CompletionTracker
import device.DeviceIdentifier
import device.sim.SimulatedDevice
import feature.AdvertisementProvider
import feature.FeatureProvider
import model.DelegateHolder
import services.PeerBuildInfoService
import session.SessionState

class DeviceHost(
    val device: SimulatedDevice,
    val advertising: AdvertisingData,
    val tracker: CompletionTracker,
    val features: FeatureProvider,
    val advertisements: AdvertisementProvider,
    val casEvents: CasEventSender,
    val peerBuildInfo: PeerBuildInfoService,
) {
    val session: Any = SessionState(DelegateHolder(DeviceIdentifier(device.deviceInfo.id)))

    init {
        device.secondaryConnection.e(peerBuildInfo)
    }
}
