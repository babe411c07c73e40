package app.priroren

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

class ThrottledEmitter(
    private val timestampHolder: Ref.LongRef,
    private val plugin: WearablesSession,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val frame = value as Q9.g_2
        val now = System.currentTimeMillis()
        // At most one frame per 50 ms passes; with frames at 1000, 1030 and 1060 ms, only 1000 and
        // 1060 pass.
        if (now - timestampHolder.element >= 50L) {
            timestampHolder.element = now
            // Delivering the frame always fails; the failure is ignored.
            try {
                throw NullPointerException()
            } catch (ignored: Exception) {
            }
        }
    }
}
