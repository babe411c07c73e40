/*
 * Flutter stream handler that keeps the listener's sink in streamStateSink only while someone
 * listens. The tasks that write there check for null, so events after onCancel are dropped.
 */
package app.priroren;

import io.flutter.plugin.common.EventChannel.EventSink;
import io.flutter.plugin.common.EventChannel.StreamHandler;

public final class StreamStateStreamHandler implements StreamHandler {
    public final WearablesSession host;

    public StreamStateStreamHandler(WearablesSession wearablesSession) {
        this.host = wearablesSession;
    }

    @Override
    public final void onListen(Object arguments, EventSink eventSink) {
        this.host.streamStateSink = eventSink;
    }

    @Override
    public final void onCancel(Object arguments) {
        this.host.streamStateSink = null;
    }
}
