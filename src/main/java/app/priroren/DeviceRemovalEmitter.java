/*
 * Collector that reconciles per-device work with each incoming set of devices. Devices that have a
 * job and are missing from the new set lose their message and their job. Then
 * every device without a job gets a KeyedFlowCollector launched in the session scope.
 */
package app.priroren;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.Job;
import kotlin.coroutines.Continuation;
import device.DeviceIdentifier;
import kotlinx.coroutines.flow.FlowCollector;

import java.util.Set;

import kotlin.Unit;
import kotlin.collections.SetsKt;

public final class DeviceRemovalEmitter implements FlowCollector {
    public final WearablesSession host;

    public DeviceRemovalEmitter(WearablesSession wearablesSession) {
        this.host = wearablesSession;
    }

    @Override
    public final Object emit(Object devices, Continuation cont) {
        Set<DeviceIdentifier> devices_ = (Set<DeviceIdentifier>) devices;

        WearablesSession session = this.host;

        Set<DeviceIdentifier> removed = SetsKt.minus(session.activeJobs.keySet(), devices_);

        for (DeviceIdentifier id : removed) {
            session.compatibilityWarnings.remove(id);

            Job job = session.activeJobs.remove(id);

            if (job != null) {
                job.cancel(null);
            }
        }

        // Posts only when something was removed, so an unchanged set sends no kind-2 refresh.
        if (!removed.isEmpty()) {
            session.mainHandler.post(new ClosedEventTask(session, 2));
        }

        for (DeviceIdentifier id : devices_) {
            // The containsKey check keeps one job per device id, so receiving the same set again
            // launches nothing new.
            if (!session.activeJobs.containsKey(id)) {
                KeyedFlowCollector collector = new KeyedFlowCollector(id, session);

                Job job = BuildersKt.launch(session.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, c) -> collector.collectKeyed(c));

                session.activeJobs.put(id, job);
            }
        }

        return Unit.INSTANCE;
    }
}
