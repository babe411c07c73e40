/*
 * Stream handler for registrationSink. Listening stores the sink and restarts active-device
 * collection; cancelling clears the sink, then cancels activeDeviceJob and drops the reference.
 */
package app.priroren;

import kotlinx.coroutines.Job;

import io.flutter.plugin.common.EventChannel.EventSink;
import io.flutter.plugin.common.EventChannel.StreamHandler;

public final class SummaryStreamHandler implements StreamHandler {
    public final WearablesSession host;

    public SummaryStreamHandler(WearablesSession wearablesSession) {
        this.host = wearablesSession;
    }

    @Override
    public final void onListen(Object arguments, EventSink eventSink) {
        this.host.registrationSink = eventSink;
        this.host.restartActiveDeviceCollection();
    }

    @Override
    public final void onCancel(Object arguments) {
        WearablesSession session = this.host;
        session.registrationSink = null;

        Job activeDeviceJob = session.activeDeviceJob;
        if (activeDeviceJob != null) {
            activeDeviceJob.cancel(null);
        }

        // Nulling the field after cancelling means a second cancel finds no job and does nothing.
        session.activeDeviceJob = null;
    }
}
