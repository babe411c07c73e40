package app.input

import kotlin.jvm.internal.Lambda
import device.sim.SimulatedDevice
import java.util.UUID


/**
 * Runs one of several small deferred actions, chosen by [kind], on [target] with [argument].
 */
class DeferredTask(
    val kind: Int,
    val target: Any?,
    val argument: Any?
) : Lambda<Any?>(0), Function0<Any?> {

    /**
     * Each kind casts target and argument to its own types, so a mismatched pair throws
     * ClassCastException instead of being ignored.
     */
    override fun invoke(): Any? {
        return when (kind) {
            15 -> {
                val sim = target as SimulatedDevice
                synchronized(sim.lock) {
                    val removed = sim.leases.remove(argument as UUID)
                    // Simulated state is recomputed only when a lease was really released.
                    if (removed != null) {
                        sim.updateSimulatedState()
                    }
                }
                Unit
            }
            16 -> {
                val sim = target as SimulatedDevice
                synchronized(sim.lock) {
                    sim.stateListeners.remove(argument)
                }
                Unit
            }
            else -> throw IllegalArgumentException("kind $kind")
        }
    }
}
