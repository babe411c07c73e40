package app.priroren

class ActivityStateCollector(
    private val plugin: WearablesSession,
) {
    suspend fun collectActivityState() {
        val deviceMapper = plugin.deviceMapper
        // Throws NOT_INITIALIZED when the SDK components are null, before any query is built.
        val instance = sdk.SdkRegistry.components ?: throw core.SdkException(core.SdkErrorCode.NOT_INITIALIZED)
        val activityStates = deviceMapper.buildDeviceQuery(instance.deviceMonitor.deviceIds)
        activityStates.collect(ActivityDeviceCollector(plugin))
    }
}
