/*
 * Flushes queued analytics events whenever an observed lifecycle stops, without waiting for the
 * batch threshold in Analytics.trackEvent.
 */
package analytics.events

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import logging.LogTags

internal class LifecycleStopObserver : DefaultLifecycleObserver {
    override fun onStop(owner: LifecycleOwner) {
        LogTags.logLevel
        Analytics.flushPending()
    }
}
