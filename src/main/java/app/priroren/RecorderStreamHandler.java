/*
 * Stream handler for streamStateSink. Listening stores the sink, then restarts stream-state
 * collection; cancelling clears the sink, cancels streamStateJob and nulls the field, so a
 * repeated cancel or a later listen finds no stale job.
 */
package app.priroren;

import kotlinx.coroutines.Job;

import io.flutter.plugin.common.EventChannel.EventSink;
import io.flutter.plugin.common.EventChannel.StreamHandler;

public final class RecorderStreamHandler implements StreamHandler {
    public final WearablesSession host;

    public RecorderStreamHandler(WearablesSession wearablesSession) {
        this.host = wearablesSession;
    }

    @Override
    public final void onListen(Object arguments, EventSink eventSink) {
        this.host.streamStateSink = eventSink;
        this.host.restartStreamStateCollection();
    }

    @Override
    public final void onCancel(Object arguments) {
        WearablesSession session = this.host;
        session.streamStateSink = null;

        Job streamStateJob = session.streamStateJob;
        if (streamStateJob != null) {
            streamStateJob.cancel(null);
        }

        session.streamStateJob = null;
    }
}
