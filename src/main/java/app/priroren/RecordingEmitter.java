/*
 * Collector that forwards each DeviceIdentifier unchanged to the main thread inside a PlayerTask
 * with code 10, the single-device counterpart of RecordingsEmitter's code 11. emit never suspends
 * and returns Unit.
 */
package app.priroren;

import coroutine.ResumeHandle;
import device.DeviceIdentifier;
import flow.ValueCollector;
import app.player.tasks.PlayerTask;

import kotlin.Unit;

public final class RecordingEmitter implements ValueCollector {
    public final WearablesSession host;

    public RecordingEmitter(WearablesSession wearablesSession) {
        this.host = wearablesSession;
    }

    @Override
    public final Object emit(Object identifier, ResumeHandle cont) {
        DeviceIdentifier device = (DeviceIdentifier) identifier;
        WearablesSession session = this.host;
        session.mainHandler.post(new PlayerTask(10, session, device));

        return Unit.INSTANCE;
    }
}
