/*
 * Collector bound to one device that keeps that device's entry in pendingResults current. An
 * update-required result stores a message, and any other result removes the entry. Every update
 * then posts a kind-3 ClosedEventTask, so the listener receives the whole message collection
 * again.
 */
package app.priroren;

import kotlin.coroutines.Continuation;
import device.CompatibilityResult;
import device.DeviceIdentifier;
import device.DeviceInfo;
import kotlinx.coroutines.flow.FlowCollector;

import java.util.LinkedHashMap;

import kotlin.Unit;

public final class DeviceUpdateEmitter implements FlowCollector {
    public final WearablesSession host;
    public final DeviceIdentifier device;

    public DeviceUpdateEmitter(WearablesSession wearablesSession, DeviceIdentifier deviceId) {
        this.host = wearablesSession;
        this.device = deviceId;
    }

    @Override
    public final Object emit(Object update, Continuation cont) {
        DeviceInfo deviceInfo = (DeviceInfo) update;

        String str = null;

        if (deviceInfo.compatibility == CompatibilityResult.DEVICE_UPDATE_REQUIRED) {
            String name = deviceInfo.name;
            DeviceIdentifier deviceId = this.device;

            // An empty device name is replaced by the device id in the message.
            str = "Device '" + (name.length() == 0 ? deviceId.id : name) + "' requires an update";
        }

        WearablesSession session = this.host;
        LinkedHashMap pendingResults = session.pendingResults;
        DeviceIdentifier deviceId = this.device;

        // Locks the map itself, so this put or remove cannot interleave with other code that
        // synchronizes on the same map.
        synchronized (pendingResults) {
            if (str != null) {
                session.pendingResults.put(deviceId, str);

                Unit unit = Unit.INSTANCE;
            } else {
                session.pendingResults.remove(deviceId);
            }
        }

        WearablesSession sessionx = this.host;
        sessionx.mainHandler.post(new ClosedEventTask(sessionx, 3));

        return Unit.INSTANCE;
    }
}
