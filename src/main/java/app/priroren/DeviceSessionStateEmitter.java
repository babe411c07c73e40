/*
 * Flow collector that turns each RunState into "running", "paused" or "stopped" and posts it to
 * the main handler as a kind-1 StateEventTask, which forwards it to deviceSessionSink.
 */
package app.priroren;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;
import status.RunState;

import kotlin.Unit;

public final class DeviceSessionStateEmitter implements FlowCollector {
    public final WearablesSession host;

    public DeviceSessionStateEmitter(WearablesSession wearablesSession) {
        this.host = wearablesSession;
    }

    @Override
    public final Object emit(Object state, Continuation cont) {
        RunState runState = (RunState) state;

        // A null state becomes -1, and any ordinal whose table entry is 0 also ends up as
        // "stopped".
        int i = runState == null ? -1 : SwitchMapHolder.runStateIndices[runState.ordinal()];
        String str;

        if (i != 1) {
            str = i != 2 ? "stopped" : "paused";
        } else {
            str = "running";
        }

        WearablesSession session = this.host;
        session.mainHandler.post(new StateEventTask(session, str, 1));

        return Unit.INSTANCE;
    }
}
