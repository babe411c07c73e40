// Stand-in for the glasses SDK's video format table (the SDK is not available here).
package format

/** A video size and rate. [frameRates] lists the rates the glasses offer, largest first. */
data class VideoFormat(val width: Int, val height: Int, val frameRate: Int) {
    companion object {
        @JvmField
        val frameRates = listOf(30, 24, 15, 7, 2)
    }
}
