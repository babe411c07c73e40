/*
 * Flutter stream handler that stores the listener's sink in compatibilityWarningsSink and clears
 * it on cancel. Unlike the other handlers, it starts and stops no collection job.
 */
package app.priroren;

import io.flutter.plugin.common.EventChannel.EventSink;
import io.flutter.plugin.common.EventChannel.StreamHandler;

public final class RecordingStreamHandler implements StreamHandler {
    public final WearablesSession host;

    public RecordingStreamHandler(WearablesSession wearablesSession) {
        this.host = wearablesSession;
    }

    @Override
    public final void onListen(Object arguments, EventSink eventSink) {
        this.host.compatibilityWarningsSink = eventSink;
    }

    @Override
    public final void onCancel(Object arguments) {
        this.host.compatibilityWarningsSink = null;
    }
}
