/*
 * Stream handler for deviceSessionSink, which receives run-state text from kind-1 StateEventTask.
 * Listening restarts device-session collection; cancelling clears the sink, cancels
 * deviceSessionJob and forgets it so a later listen starts fresh.
 */
package app.priroren;

import kotlinx.coroutines.Job;

import io.flutter.plugin.common.EventChannel.EventSink;
import io.flutter.plugin.common.EventChannel.StreamHandler;

public final class DeviceSessionStateStreamHandler implements StreamHandler {
    public final WearablesSession host;

    public DeviceSessionStateStreamHandler(WearablesSession wearablesSession) {
        this.host = wearablesSession;
    }

    @Override
    public final void onListen(Object arguments, EventSink eventSink) {
        this.host.deviceSessionSink = eventSink;
        this.host.restartDeviceSessionCollection();
    }

    @Override
    public final void onCancel(Object arguments) {
        WearablesSession session = this.host;
        session.deviceSessionSink = null;

        Job deviceSessionJob = session.deviceSessionJob;
        if (deviceSessionJob != null) {
            deviceSessionJob.cancel(null);
        }

        session.deviceSessionJob = null;
    }
}
