package app.priroren

class CameraStreamCollector(
    private val plugin: WearablesSession,
) {
    suspend fun collectCameraStream() {
        // Throws NOT_INITIALIZED immediately instead of waiting when the SDK components are null.
        val instance = sdk.SdkRegistry.components ?: throw core.SdkException(core.SdkErrorCode.NOT_INITIALIZED)
        val flow = instance.deviceMonitor.deviceIds
        flow.collect(CameraFrameCollector(plugin))
    }
}
