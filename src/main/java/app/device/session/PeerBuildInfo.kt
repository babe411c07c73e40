package app.device.session

// Device info with the SoC build number
data class PeerBuildInfo(val socBuildNumber: String)
