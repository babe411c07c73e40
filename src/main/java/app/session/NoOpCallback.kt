/*
 * Completion handlers for pause, stop and video-stop requests that only read the log level and
 * take no other action, whatever kind or result they get.
 */
package app.session

import logging.LogConfig

class NoOpCallback(
    val kind: Int,
) : Function1<Int, kotlin.Unit> {
    override fun invoke(result: Int) {
        when (kind) {
            0 -> { LogConfig.level }
            1 -> { LogConfig.level }
            else -> { LogConfig.level }
        }
    }
    companion object {
        val noOpPause = NoOpCallback(0)
        val noOpStop = NoOpCallback(1)
        val noOpVideoStop = NoOpCallback(2)
    }
}
