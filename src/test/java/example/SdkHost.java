/*
 * Simulates the host side of the SDK under Robolectric and reports what the SDK did. broadcast
 * sends one of two system events: a bond of glasses that offer the monitor's service UUID, or a
 * port change to the SDK's registered receiver. It then pumps the main looper until the SDK's
 * observable state reacts and prints that state. printStoredEvents reads the analytics rows the
 * SDK wrote. Port broadcasts need the SDK to have registered its LantaRenReceiver already, because
 * portChangedAction finds the action only through that registration.
 */
package example;

import analytics.events.Analytics;
import analytics.events.EventDatabaseHelper;
import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.ParcelUuid;
import bluetooth.BluetoothConnectionMonitor;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import lantaren.LantaRenReceiver;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import registry.SessionRegistry;
import sdk.SdkRegistry;

import static org.robolectric.Shadows.shadowOf;

/** The SDK's side of the host for the example: the broadcasts it receives and the telemetry it stores. */
public final class SdkHost {
    private SdkHost() {}

    /** "bond": bonded glasses now offer the SDK's service; "port:<device type>:<port>": the companion app's port. */
    static void broadcast(String item) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        if (item.equals("bond")) {
            BluetoothConnectionMonitor monitor =
                    (BluetoothConnectionMonitor) SdkRegistry.getComponents().getConnectionManager().getBluetoothMonitor();
            System.out.println("bluetooth monitor: " + monitor.getStateFlow().getValue());
            // The permission is granted before the broadcast, so the SDK handles the bond event
            // with BLUETOOTH_CONNECT held.
            shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
            BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
            BluetoothDevice glasses = adapter.getRemoteDevice("00:11:22:33:44:55");
            shadowOf(glasses).setUuids(new ParcelUuid[] {new ParcelUuid(BluetoothConnectionMonitor.Companion.getSERVICE_UUID())});
            shadowOf(adapter).setEnabled(true);
            shadowOf(adapter).setBondedDevices(Set.of(glasses));
            System.out.println("broadcast " + BluetoothDevice.ACTION_BOND_STATE_CHANGED + " " + glasses);
            app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, glasses));
            // The state flow holds a Boolean, so this waits until the monitor reports true or the
            // idle limit runs out.
            idle(() -> monitor.getStateFlow().getValue());
            System.out.println("bluetooth monitor: " + monitor.getStateFlow().getValue());
        } else if (item.startsWith("port:")) {
            // For "port:1:8080" the parts are "port", "1" and "8080", which gives device-type 1
            // and port 8080. A missing part or a non-numeric one throws.
            String[] parts = item.split(":");
            int port = Integer.parseInt(parts[2]);
            System.out.println("broadcast port_changed device-type=" + parts[1] + " port=" + port);
            app.sendBroadcast(new Intent(portChangedAction())
                    .putExtra("device-type", Integer.parseInt(parts[1])).putExtra("port", port));
            // This waits until a session's pair carries this port as its second value; sessions
            // whose value is null are skipped.
            idle(() -> SessionRegistry.INSTANCE.getSessions().values().stream()
                    .anyMatch(flow -> flow.getValue() != null && flow.getValue().getSecond() == port));
            SessionRegistry.INSTANCE.getSessions().forEach((key, flow) -> System.out.println("session registry " + key + ": " + flow.getValue()));
        }
    }

    /** The action that the SDK's port receiver registered for. */
    public static String portChangedAction() {
        // orElseThrow fails with NoSuchElementException when no LantaRenReceiver is registered;
        // only the first action of its filter is used.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.getBroadcastReceiver() instanceof LantaRenReceiver)
                .findFirst().orElseThrow().getIntentFilter().getAction(0);
    }

    /** Prints the telemetry events that the SDK stored in dat.db, read through the SDK's own helper. */
    static void printStoredEvents() {
        EventDatabaseHelper db = Analytics.INSTANCE.getDbHelper();
        // A null helper means nothing was stored, so nothing is printed.
        if (db == null) {
            return;
        }
        try (Cursor rows = db.getReadableDatabase().rawQuery("SELECT _id, event_name, uploaded FROM events ORDER BY _id", null)) {
            while (rows.moveToNext()) {
                System.out.println("stored event " + rows.getLong(0) + " " + rows.getString(1) + " uploaded=" + rows.getInt(2));
            }
        }
    }

    private static void idle(BooleanSupplier until) throws InterruptedException {
        // This runs at most 200 rounds of 10 ms of looper time plus 10 ms of real sleep, so
        // background threads can progress. It returns quietly if the condition never holds.
        for (int i = 0; i < 200 && !until.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }
}
