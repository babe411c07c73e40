// Stand-in for the glasses SDK's leases (the radio link is not available here).
package link.lease

import link.DeviceLease
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

/** A lease that holds nothing; disposing it runs [onDispose] once. [name] says what was asked. */
class NamedLease(val name: String, private val onDispose: () -> Any?) : DeviceLease {
    private val disposed = AtomicBoolean(false)
    override fun dispose() {
        if (disposed.compareAndSet(false, true)) onDispose()
    }
}

/** A held lease [id]; disposing it runs [onDispose] once. */
class Lease(val id: UUID, private val onDispose: () -> Any?) : DeviceLease {
    private val disposed = AtomicBoolean(false)
    override fun dispose() {
        if (disposed.compareAndSet(false, true)) onDispose()
    }
}
