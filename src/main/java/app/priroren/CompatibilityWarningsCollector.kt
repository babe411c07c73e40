package app.priroren

class CompatibilityWarningsCollector(
    private val plugin: WearablesSession,
) {
    suspend fun collectCompatibilityWarnings() {
        // Throws NOT_INITIALIZED immediately instead of waiting when the SDK components are null.
        val instance = sdk.SdkRegistry.components ?: throw core.SdkException(core.SdkErrorCode.NOT_INITIALIZED)
        val flow = instance.deviceMonitor.deviceIds
        flow.collect(DeviceRemovalEmitter(plugin))
    }
}
