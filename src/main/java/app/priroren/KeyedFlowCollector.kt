package app.priroren

class KeyedFlowCollector(
    private val permission: ga.f_2,
    private val plugin: WearablesSession,
) {
    suspend fun collectKeyed() {
        val instance = R9.c_2.b ?: throw ga.w_2(ga.v_2.NOT_INITIALIZED)
        // With no flow for this permission, returns quietly without collecting anything.
        val flow = instance.c.l[permission] ?: return
        flow.collect(PermissionStatusCollector(plugin, permission))
    }
}
