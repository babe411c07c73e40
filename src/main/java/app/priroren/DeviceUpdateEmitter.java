/*
 * Collector bound to one device that keeps that device's entry in compatibilityWarnings current. An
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

        String warning = null;

        if (deviceInfo.compatibility == CompatibilityResult.DEVICE_UPDATE_REQUIRED) {
            String name = deviceInfo.name;

            // An empty device name is replaced by the device id in the message.
            warning = "Device '" + (name.length() == 0 ? this.device.id : name) + "' requires an update";
        }

        WearablesSession session = this.host;
        DeviceIdentifier deviceId = this.device;

        // Locks the map itself, so this put or remove cannot interleave with other code that
        // synchronizes on the same map.
        synchronized (session.compatibilityWarnings) {
            if (warning != null) {
                session.compatibilityWarnings.put(deviceId, warning);
            } else {
                session.compatibilityWarnings.remove(deviceId);
            }
        }

        session.mainHandler.post(new ClosedEventTask(session, 3));

        return Unit.INSTANCE;
    }
}
