/*
 * Stream handler for hasActiveDeviceSink. Listening stores the sink and restarts active-device
 * collection; cancelling clears the sink, then cancels activeDeviceJob and drops the reference.
 */
package app.priroren;

import kotlinx.coroutines.Job;

import io.flutter.plugin.common.EventChannel.EventSink;
import io.flutter.plugin.common.EventChannel.StreamHandler;

public final class HasActiveDeviceStreamHandler implements StreamHandler {
    public final WearablesSession host;

    public HasActiveDeviceStreamHandler(WearablesSession wearablesSession) {
        this.host = wearablesSession;
    }

    @Override
    public final void onListen(Object arguments, EventSink eventSink) {
        this.host.hasActiveDeviceSink = eventSink;
        this.host.restartActiveDeviceCollection();
    }

    @Override
    public final void onCancel(Object arguments) {
        WearablesSession session = this.host;
        session.hasActiveDeviceSink = null;

        Job activeDeviceJob = session.activeDeviceJob;
        if (activeDeviceJob != null) {
            activeDeviceJob.cancel(null);
        }

        // Nulling the field after cancelling means a second cancel finds no job and does nothing.
        session.activeDeviceJob = null;
    }
}
