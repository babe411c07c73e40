/*
 * Sends three port-changed broadcasts after initialize and checks SessionRegistry's sessions map:
 * a broadcast with a port records a flow of (local host, port) under a key for its device type,
 * one with no device type counts as type 3, and one without a port records nothing.
 */
package app.priroren;

import android.content.Intent;
import java.net.InetAddress;
import kotlin.Pair;
import kotlinx.coroutines.flow.MutableStateFlow;
import example.SdkHost;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import registry.SessionRegistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The companion app's port broadcast records (address, port) per device type. */
public class PortBroadcastTest extends PluginHarness {
    @Test
    public void recordsThePortUnderItsDeviceTypesKey() throws Exception {
        // The map is a shared singleton, so it is emptied to keep other tests' entries out of the
        // count.
        SessionRegistry.INSTANCE.getSessions().clear();
        call("initialize", null);
        String portChanged = SdkHost.portChangedAction();
        // Handled in order on the receiver's thread: the one without a port first.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(portChanged).putExtra("device-type", 7));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(portChanged).putExtra("device-type", 5).putExtra("port", 4321));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(portChanged).putExtra("port", 1234));
        // Two entries, one for each broadcast that carries a port.
        idleUntil(() -> SessionRegistry.INSTANCE.getSessions().size() == 2);

        // 259 is the key the test expects for device type 5.
        assertEquals(new Pair<>(InetAddress.getLocalHost(), 4321), entry(259));
        assertEquals("no device type: type 3", new Pair<>(InetAddress.getLocalHost(), 1234), entry(258));
        assertNull("no port: nothing recorded", SessionRegistry.INSTANCE.getSessions().get(264));
    }

    /**
     * Gives null when no flow is stored under the key.
     */
    private static Object entry(int key) {
        MutableStateFlow<Pair<InetAddress, Integer>> flow = SessionRegistry.INSTANCE.getSessions().get(key);
        return flow == null ? null : flow.getValue();
    }
}
