/*
 * A zero-argument function whose invoke does nothing and returns Unit.
 */
package app.device.session

import kotlin.Unit
import kotlin.jvm.internal.Lambda

class UnitCallback(arity: Int) : Lambda<Unit>(arity), Function0<Unit> {
    // No-op
    override fun invoke() {
    }
}
