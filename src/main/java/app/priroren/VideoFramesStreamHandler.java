/*
 * Flutter stream handler that stores the listener's sink in videoFramesSink and clears
 * it on cancel. Unlike the other handlers, it starts and stops no collection job.
 */
package app.priroren;

import io.flutter.plugin.common.EventChannel.EventSink;
import io.flutter.plugin.common.EventChannel.StreamHandler;

public final class VideoFramesStreamHandler implements StreamHandler {
    public final WearablesSession host;

    public VideoFramesStreamHandler(WearablesSession wearablesSession) {
        this.host = wearablesSession;
    }

    @Override
    public final void onListen(Object arguments, EventSink eventSink) {
        this.host.videoFramesSink = eventSink;
    }

    @Override
    public final void onCancel(Object arguments) {
        this.host.videoFramesSink = null;
    }
}
