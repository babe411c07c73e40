/*
 * Collector that reconciles per-device work with each incoming set of devices. Ids that V_2.c
 * picks out from the pending-message keys and the new set lose their message and their job. Then
 * every device without a job gets a KeyedFlowCollector launched in the session scope.
 */
package app.priroren;

import async.Launcher;
import async.TaskHandle;
import coroutine.ResumeHandle;
import device.DeviceIdentifier;
import flow.ValueCollector;

import java.util.Collection;
import java.util.Set;

import kotlin.Unit;
import kotlin.collections.V_2;

public final class DeviceRemovalEmitter implements ValueCollector {
    public final WearablesSession host;

    public DeviceRemovalEmitter(WearablesSession wearablesSession) {
        this.host = wearablesSession;
    }

    @Override
    public final Object emit(Object devices, ResumeHandle cont) {
        Set<DeviceIdentifier> devices_ = (Set<DeviceIdentifier>) devices;

        WearablesSession session = this.host;

        Set removed = V_2.c(session.pendingResults.keySet(), devices_);

        Set keySet = removed;

        for (DeviceIdentifier id : (Set<DeviceIdentifier>) keySet) {
            session.pendingResults.remove(id);

            TaskHandle job = (TaskHandle) session.activeJobs.remove(id);

            if (job != null) {
                job.cancel(null);
            }
        }

        // Posts only when something was removed, so an unchanged set sends no kind-2 refresh.
        if (!((Collection) keySet).isEmpty()) {
            session.mainHandler.post(new ClosedEventTask(session, 2));
        }

        for (DeviceIdentifier id : (Set<DeviceIdentifier>) devices_) {
            // The containsKey check keeps one job per device id, so receiving the same set again
            // launches nothing new.
            if (!session.activeJobs.containsKey(id)) {
                KeyedFlowCollector collector = new KeyedFlowCollector(id, session, null);

                TaskHandle job = Launcher.launch(session.scope, null, null, collector, 3);

                session.activeJobs.put(id, job);
            }
        }

        return Unit.INSTANCE;
    }
}
