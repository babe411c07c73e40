/*
 * Stream handler for devicesSink, the sink that kind-2 StateEventTask writes registration names
 * to. Listening restarts compatibility collection; cancelling clears the sink, then cancels and
 * forgets compatibilityJob.
 */
package app.priroren;

import kotlinx.coroutines.Job;

import io.flutter.plugin.common.EventChannel.EventSink;
import io.flutter.plugin.common.EventChannel.StreamHandler;

public final class NotificationStreamHandler implements StreamHandler {
    public final WearablesSession host;

    public NotificationStreamHandler(WearablesSession wearablesSession) {
        this.host = wearablesSession;
    }

    @Override
    public final void onListen(Object arguments, EventSink eventSink) {
        this.host.devicesSink = eventSink;
        this.host.restartCompatibilityCollection();
    }

    @Override
    public final void onCancel(Object arguments) {
        WearablesSession session = this.host;
        // The sink is cleared before the job is cancelled, so anything already posted to the main
        // handler finds null and is skipped.
        session.devicesSink = null;

        Job compatibilityJob = session.compatibilityJob;

        if (compatibilityJob != null) {
            compatibilityJob.cancel(null);
        }

        session.compatibilityJob = null;
    }
}
