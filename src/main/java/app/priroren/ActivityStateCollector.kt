package app.priroren

class ActivityStateCollector(
    private val plugin: WearablesSession,
) {
    suspend fun collectActivityState() {
        val deviceMapper = plugin.deviceMapper
        // Throws NOT_INITIALIZED when R9.c_2.b is null, before any query is built.
        val instance = R9.c_2.b ?: throw ga.w_2(ga.v_2.NOT_INITIALIZED)
        val activityStates = deviceMapper.buildDeviceQuery(instance.c.i)
        activityStates.collect(ActivityDeviceCollector(plugin))
    }
}
