/*
 * Stream handler for compatibilityWarningsSink and the per-device work. Listening stores the sink
 * and restarts collection; cancelling tears down the main job, every per-device job in activeJobs
 * and all pending messages.
 */
package app.priroren;

import kotlinx.coroutines.Job;

import io.flutter.plugin.common.EventChannel.EventSink;
import io.flutter.plugin.common.EventChannel.StreamHandler;

import java.util.Collection;
import java.util.LinkedHashMap;

public final class CompatibilityWarningsStreamHandler implements StreamHandler {
    public final WearablesSession host;

    public CompatibilityWarningsStreamHandler(WearablesSession wearablesSession) {
        this.host = wearablesSession;
    }

    @Override
    public final void onListen(Object arguments, EventSink eventSink) {
        this.host.compatibilityWarningsSink = eventSink;

        this.host.restartCompatibilityWarningsCollection();
    }

    @Override
    public final void onCancel(Object arguments) {
        WearablesSession session = this.host;

        // The sink is cleared first, so tasks still queued on the main handler find no sink and
        // drop their payload.
        session.compatibilityWarningsSink = null;

        Job compatibilityWarningsJob = session.compatibilityWarningsJob;

        if (compatibilityWarningsJob != null) {
            compatibilityWarningsJob.cancel(null);
        }

        session.compatibilityWarningsJob = null;

        LinkedHashMap activeJobs = session.activeJobs;
        for (Job activeJob : (Collection<Job>) activeJobs.values()) {
            activeJob.cancel(null);
        }

        // Emptying both maps lets the next listen relaunch a job for every device, instead of
        // skipping ids still present in activeJobs.
        activeJobs.clear();
        session.compatibilityWarnings.clear();
    }
}
