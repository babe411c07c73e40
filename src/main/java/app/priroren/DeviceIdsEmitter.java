/*
 * Collector that turns a set of DeviceIdentifier values into a list of their id fields and posts
 * that list to the main thread inside a PlayerTask with code 11. It never suspends and always
 * returns Unit.
 */
package app.priroren;

import kotlin.coroutines.Continuation;
import device.DeviceIdentifier;
import kotlinx.coroutines.flow.FlowCollector;
import app.player.tasks.PlayerTask;

import java.util.ArrayList;
import java.util.Set;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;

public final class DeviceIdsEmitter implements FlowCollector {
    public final WearablesSession host;

    public DeviceIdsEmitter(WearablesSession wearablesSession) {
        this.host = wearablesSession;
    }

    @Override
    public final Object emit(Object value, Continuation cont) {
        Set<DeviceIdentifier> devices = (Set)value;

        // collectionSizeOrDefault gives the set's size here, so the list is allocated once at the
        // exact length.
        ArrayList result = new ArrayList(CollectionsKt.collectionSizeOrDefault(devices, 10));

        for (Object id : devices) {
            result.add(((DeviceIdentifier) id).id);
        }

        WearablesSession session = this.host;

        session.mainHandler.post(new PlayerTask(11, session, result));

        return Unit.INSTANCE;
    }
}
