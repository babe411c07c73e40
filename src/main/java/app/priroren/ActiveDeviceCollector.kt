package app.priroren

class ActiveDeviceCollector(
    private val plugin: WearablesSession,
) {
    suspend fun collectActiveDevice() {
        val deviceMapper = plugin.deviceMapper
        // Throws NOT_INITIALIZED when the SDK components are null, before any query is built.
        val instance = sdk.SdkRegistry.components ?: throw core.SdkException(core.SdkErrorCode.NOT_INITIALIZED)
        val activeDevice = deviceMapper.buildDeviceQuery(instance.deviceMonitor.deviceIds)
        activeDevice.collect(ActiveDeviceEmitter(plugin))
    }
}
