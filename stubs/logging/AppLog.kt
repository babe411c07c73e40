// Stand-in for the glasses SDK's logger (the SDK is not available here).
package logging

import android.util.Log

object AppLog {
    /** The logger itself, for callers that write AppLog.logger. */
    @JvmStatic
    val logger: AppLog get() = this

    @JvmStatic
    fun info(tag: String, message: String) {
        Log.i(tag, message)
    }

    @JvmStatic
    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }

    @JvmStatic
    fun warn(tag: String, message: String, e: Throwable?) {
        Log.w(tag, message, e)
    }

    @JvmStatic
    fun error(tag: String, message: String, e: Throwable?) {
        Log.e(tag, message, e)
    }
}

object LogConfig {
    @JvmField
    var level = 0
}
