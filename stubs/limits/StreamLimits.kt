// Stand-in for the glasses SDK's stream limits (the SDK is not available here).
package limits

/** Rates and resolutions a stream layer may use, largest first. */
object StreamLimits {
    @JvmField
    val frameRates = listOf(30, 24, 15, 7, 2)

    @JvmField
    val resolutions = listOf(Pair(720, 1280), Pair(504, 896), Pair(360, 640))
}
