/*
 * Flutter stream handler that keeps the listener's sink in hasActiveDeviceSink only while someone
 * listens. The tasks that write there check for null, so events after onCancel are dropped.
 */
package app.priroren;

import io.flutter.plugin.common.EventChannel.EventSink;
import io.flutter.plugin.common.EventChannel.StreamHandler;

public final class PausedStreamHandler implements StreamHandler {
    public final WearablesSession host;

    public PausedStreamHandler(WearablesSession wearablesSession) {
        this.host = wearablesSession;
    }

    @Override
    public final void onListen(Object arguments, EventSink eventSink) {
        this.host.hasActiveDeviceSink = eventSink;
    }

    @Override
    public final void onCancel(Object arguments) {
        this.host.hasActiveDeviceSink = null;
    }
}
