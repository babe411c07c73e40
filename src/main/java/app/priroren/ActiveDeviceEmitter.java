/*
 * Collector that forwards each DeviceIdentifier unchanged to the main thread inside a PlayerTask
 * with code 10, the single-device counterpart of DeviceIdsEmitter's code 11. emit never suspends
 * and returns Unit.
 */
package app.priroren;

import kotlin.coroutines.Continuation;
import device.DeviceIdentifier;
import kotlinx.coroutines.flow.FlowCollector;
import app.player.tasks.PlayerTask;

import kotlin.Unit;

public final class ActiveDeviceEmitter implements FlowCollector {
    public final WearablesSession host;

    public ActiveDeviceEmitter(WearablesSession wearablesSession) {
        this.host = wearablesSession;
    }

    @Override
    public final Object emit(Object identifier, Continuation cont) {
        DeviceIdentifier device = (DeviceIdentifier) identifier;
        WearablesSession session = this.host;
        session.mainHandler.post(new PlayerTask(10, session, device));

        return Unit.INSTANCE;
    }
}
