// Stand-in for the glasses SDK's logger (the SDK is not available here).
package logging

import android.util.Log

object AppLog {
    @JvmStatic
    fun error(tag: String, message: String, e: Throwable?) {
        Log.e(tag, message, e)
    }
}

object LogConfig {
    @JvmField
    var level = 0
}
