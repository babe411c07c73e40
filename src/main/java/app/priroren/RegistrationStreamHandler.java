/*
 * Stream handler for registrationSink, the sink that kind-2 StateEventTask writes registration
 * names to. Listening restarts registration collection; cancelling clears the sink, then cancels
 * and forgets registrationJob.
 */
package app.priroren;

import kotlinx.coroutines.Job;

import io.flutter.plugin.common.EventChannel.EventSink;
import io.flutter.plugin.common.EventChannel.StreamHandler;

public final class RegistrationStreamHandler implements StreamHandler {
    public final WearablesSession host;

    public RegistrationStreamHandler(WearablesSession wearablesSession) {
        this.host = wearablesSession;
    }

    @Override
    public final void onListen(Object arguments, EventSink eventSink) {
        this.host.registrationSink = eventSink;
        this.host.restartRegistrationCollection();
    }

    @Override
    public final void onCancel(Object arguments) {
        WearablesSession session = this.host;
        // The sink is cleared before the job is cancelled, so anything already posted to the main
        // handler finds null and is skipped.
        session.registrationSink = null;

        Job registrationJob = session.registrationJob;

        if (registrationJob != null) {
            registrationJob.cancel(null);
        }

        session.registrationJob = null;
    }
}
