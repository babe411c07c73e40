package app.media

import java.util.function.DoubleUnaryOperator

import callbacks.Function1Callback

class DoubleUnaryAdapter(
    @JvmField val function: kotlin.jvm.internal.r_2,
    @JvmField val kind: Int
) : DoubleUnaryOperator {
    /**
     * Both kinds call the function and unbox its result, which must be a Number.
     */
    override fun applyAsDouble(d: Double): Double = when (kind) {
        0 -> ((function as Function1Callback).invoke(d) as Number).toDouble()
        else -> ((function as Function1Callback).invoke(d) as Number).toDouble()
    }
}
