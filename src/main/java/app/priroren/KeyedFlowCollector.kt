package app.priroren

class KeyedFlowCollector(
    private val permission: device.DeviceIdentifier,
    private val plugin: WearablesSession,
) {
    suspend fun collectKeyed() {
        val instance = sdk.SdkRegistry.components ?: throw core.SdkException(core.SdkErrorCode.NOT_INITIALIZED)
        // With no flow for this permission, returns quietly without collecting anything.
        val flow = instance.deviceMonitor.deviceStates[permission] ?: return
        flow.collect(PermissionStatusCollector(plugin, permission))
    }
}
