/*
 * Performs one small deferred cleanup action, selected by the integer kind: detaching a subscriber
 * from a ManifestStore, dropping a lease or state listener from a SimulatedDevice, or removing a
 * callback from an AcdcSecureRegistrar. Each branch casts target to the type it expects and edits
 * that object's collections under a lock. A kind outside 0, 15, 16 and 17 is not rejected at
 * construction; invoke throws IllegalArgumentException.
 */
package app.input

import acdc.AcdcSecureRegistrar
import kotlin.jvm.internal.Lambda
import logging.AppLog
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
     * Fixes kind 0, so invoking unsubscribes the given subscriber from the store.
     */
    constructor(store: ManifestStore, subscriber: Function1<*, *>) : this(0, store, subscriber)

    /**
     * Fixes kind 17. Kinds 15 and 16 can only be built through the primary constructor.
     */
    constructor(registrar: AcdcSecureRegistrar, callback: Function1<*, *>) : this(17, registrar, callback)

    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                val store = target as ManifestStore
                // Takes the lock from ManifestStore, not from this store instance.
                synchronized(ManifestStore.lock) {
                    AppLog.logger.info("ManifestRecordStore", "Unsubscribing from manifest record store")
                    store.subscribers.remove(argument)
                }
                Unit
            }
            15 -> {
                val sim = target as SimulatedDevice
                synchronized(sim.lock) {
                    // The simulated state is recomputed only when the UUID actually held a lease,
                    // so removing an unknown or already-removed lease changes nothing.
                    val removed = sim.leases.remove(argument as UUID)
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
            17 -> {
                val registrar = target as AcdcSecureRegistrar
                synchronized(registrar.lock) {
                    AppLog.logger.debug(
                        "ACDCSecureRegistrarDelegate",
                        "Disposing of a ACDC registration state monitor, since either `dispose()` was called, or it was garbage collected since there is no-longer a strong reference to the monitor"
                    )
                    // Once the last callback is removed, the registrar disposes of its key
                    // listener and sets its registered state to null. It does this under the same
                    // lock.
                    registrar.callbacks.remove(argument)
                    if (registrar.callbacks.isEmpty()) {
                        AppLog.logger.debug(
                            "ACDCSecureRegistrarDelegate",
                            "No more registration monitors, reverting isRegistered to null"
                        )
                        registrar.keyListener?.dispose()
                        registrar.keyListener = null
                        registrar.setRegistered(null)
                    }
                }
                Unit
            }
            else -> throw IllegalArgumentException("kind $kind")
        }
    }
}
