/*
 * Adapts a one-argument Kotlin lambda to DoubleUnaryOperator, invoking it with the input and
 * converting its Number result to double.
 */
package app.media

import java.util.function.DoubleUnaryOperator

class DoubleUnaryAdapter(
    @JvmField val function: kotlin.jvm.internal.Lambda<*>,
    @JvmField val kind: Int
) : DoubleUnaryOperator {
    override fun applyAsDouble(d: Double): Double = when (kind) {
        0 -> ((function as Function1<Double, Any?>).invoke(d) as Number).toDouble()
        else -> ((function as Function1<Double, Any?>).invoke(d) as Number).toDouble()
    }
}
