/*
 * Stream handler for devicesSink. Listening stores the sink, then restarts devices
 * collection; cancelling clears the sink, cancels devicesJob and nulls the field, so a
 * repeated cancel or a later listen finds no stale job.
 */
package app.priroren;

import kotlinx.coroutines.Job;

import io.flutter.plugin.common.EventChannel.EventSink;
import io.flutter.plugin.common.EventChannel.StreamHandler;

public final class DevicesStreamHandler implements StreamHandler {
    public final WearablesSession host;

    public DevicesStreamHandler(WearablesSession wearablesSession) {
        this.host = wearablesSession;
    }

    @Override
    public final void onListen(Object arguments, EventSink eventSink) {
        this.host.devicesSink = eventSink;
        this.host.restartDevicesCollection();
    }

    @Override
    public final void onCancel(Object arguments) {
        WearablesSession session = this.host;
        session.devicesSink = null;

        Job devicesJob = session.devicesJob;
        if (devicesJob != null) {
            devicesJob.cancel(null);
        }

        session.devicesJob = null;
    }
}
