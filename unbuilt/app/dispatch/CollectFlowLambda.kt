package app.dispatch

// Collects [flow] with indices and passes each value on to [owner].
class CollectFlowLambda(val flow: lb.g_2, val owner: A4.j_2) {
    suspend fun invoke(scope: ib.v_2) {
        // Kind 0 sends each indexed value to owner.i, then records it in owner.e.
        flow.collect(A4.c_2(SwitchCollector(owner, 0), kotlin.jvm.internal.E_2(0)))
    }
}
