package app.priroren

class CameraStreamCollector(
    private val plugin: WearablesSession,
) {
    suspend fun collectCameraStream() {
        // Throws NOT_INITIALIZED immediately instead of waiting when R9.c_2.b is null.
        val instance = R9.c_2.b ?: throw ga.w_2(ga.v_2.NOT_INITIALIZED)
        val flow = instance.c.i
        flow.collect(CameraFrameCollector(plugin))
    }
}
