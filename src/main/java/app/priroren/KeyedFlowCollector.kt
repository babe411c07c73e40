package app.priroren

class KeyedFlowCollector(
    private val deviceId: device.DeviceIdentifier,
    private val plugin: WearablesSession,
) {
    suspend fun collectKeyed() {
        val instance = sdk.SdkRegistry.components ?: throw core.SdkException(core.SdkErrorCode.NOT_INITIALIZED)
        // With no flow for this device, returns quietly without collecting anything.
        val flow = instance.deviceMonitor.deviceStates[deviceId] ?: return
        flow.collect(DeviceUpdateEmitter(plugin, deviceId))
    }
}
