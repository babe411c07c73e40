package app.priroren;

import android.content.Intent;
import java.net.InetAddress;
import kotlin.Pair;
import kotlinx.coroutines.flow.MutableStateFlow;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import registry.SessionRegistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Job 13: the companion app's port broadcast records (address, port) per device type. */
public class PortBroadcastTest extends PluginHarness {
    static final String PORT_CHANGED = "com.meta.wearable.acdc.sdk.port_changed_action";

    @Test
    public void recordsThePortUnderItsDeviceTypesKey() throws Exception {
        SessionRegistry.INSTANCE.getSessions().clear();
        call("initialize", null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(PORT_CHANGED).putExtra("device-type", 5).putExtra("port", 4321));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(PORT_CHANGED).putExtra("port", 1234));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(PORT_CHANGED).putExtra("device-type", 7));
        idleUntil(() -> SessionRegistry.INSTANCE.getSessions().size() == 2);

        assertEquals(new Pair<>(InetAddress.getLocalHost(), 4321), entry(259));
        assertEquals("no device type: type 3", new Pair<>(InetAddress.getLocalHost(), 1234), entry(258));
        assertNull("no port: nothing recorded", SessionRegistry.INSTANCE.getSessions().get(264));
    }

    private static Object entry(int key) {
        MutableStateFlow<Pair<InetAddress, Integer>> flow = SessionRegistry.INSTANCE.getSessions().get(key);
        return flow == null ? null : flow.getValue();
    }
}
