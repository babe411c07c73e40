/*
 * Checks that the SDK's Bluetooth monitor reports true only when a bonded device offers the
 * monitor's service UUID and a broadcast has told the monitor to look again, and false after an
 * adapter-off broadcast. The monitor is read from SdkRegistry's components, which exist only after
 * the "initialize" call.
 */
package app.priroren;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.ParcelUuid;
import bluetooth.BluetoothConnectionMonitor;
import java.util.Set;
import java.util.UUID;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import sdk.SdkRegistry;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adapter and bond broadcasts update the SDK's Bluetooth monitor. */
public class BluetoothMonitorTest extends PluginHarness {

    @Test
    public void trueWhileABondedDeviceOffersTheServiceUuid() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before initialize so that the monitor's reads of bonded devices and their UUIDs
        // are not refused for lack of the connect permission.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        BluetoothDevice glasses = adapter.getRemoteDevice("00:11:22:33:44:55");
        // A random UUID cannot match SERVICE_UUID, so the first assertion shows that being bonded
        // alone leaves the state false.
        shadowOf(glasses).setUuids(new ParcelUuid[] {new ParcelUuid(UUID.randomUUID())});
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Set.of(glasses));
        // call pumps the main looper until the channel replies, so the components are in place by
        // the next line.
        call("initialize", null);
        BluetoothConnectionMonitor monitor =
                (BluetoothConnectionMonitor) SdkRegistry.getComponents().getConnectionManager().getBluetoothMonitor();
        assertFalse("bonded, but without the SDK's service", monitor.getStateFlow().getValue());

        // Changing the UUIDs alone does not move the flow, as the next assertion shows; the state
        // is only re-checked when a broadcast arrives.
        shadowOf(glasses).setUuids(new ParcelUuid[] {new ParcelUuid(BluetoothConnectionMonitor.Companion.getSERVICE_UUID())});
        assertFalse("no broadcast yet", monitor.getStateFlow().getValue());
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
        // idleUntil gives up after about five seconds, so a receiver that never updates makes the
        // assertion below fail instead of hanging.
        idleUntil(() -> monitor.getStateFlow().getValue());
        assertTrue(monitor.getStateFlow().getValue());

        shadowOf(adapter).setEnabled(false);
        // The shadow adapter is disabled first, and the broadcast carries STATE_OFF as its extra
        // to match.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        idleUntil(() -> !monitor.getStateFlow().getValue());
        assertFalse("adapter off", monitor.getStateFlow().getValue());
    }
}
