/*
 * Flushes queued analytics events whenever an observed lifecycle stops, without waiting for the
 * batch threshold in Analytics.trackEvent. Run (on the main thread) it observes the process.
 */
package analytics.events

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import logging.LogTags

internal class LifecycleStopObserver : DefaultLifecycleObserver, Runnable {
    override fun onStop(owner: LifecycleOwner) {
        LogTags.logLevel
        Analytics.flushPending()
    }

    override fun run() {
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }
}
