/*
 * Creates simulated glasses through the plugin and inspects them through the SDK's device manager.
 * It checks the device list and the active-device and compatibility-warning events after creation,
 * the build-string compatibility rule, reconnection after an unlink, and removal when the engine
 * detaches. Events are matched as text, and warnings are accepted in either order because two
 * devices may report in either order.
 */
package app.priroren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.device.session.DeviceManager;
import device.CompatibilityResult;
import device.ConnectionStatus;
import device.DeviceIdentifier;
import device.DeviceModel;
import device.sim.SimulatedDevice;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import org.junit.Test;
import sdk.SdkRegistry;

/** Simulated glasses through the SDK's device manager: the device channels, the build check, detach. */
public class SimulatedGlassesTest extends PluginHarness {
    /**
     * Both simulated devices are flagged as needing an update, and the order of the list depends
     * on which device reports first, hence the two forms.
     */
    private static final String WARNINGS = "compatibility_warnings [Device 'Simulated RBM #1' requires an update, "
            + "Device 'Simulated RBM #2' requires an update]";
    private static final String WARNINGS_SWAPPED = "compatibility_warnings [Device 'Simulated RBM #2' requires an update, "
            + "Device 'Simulated RBM #1' requires an update]";

    private List<String> lastIds() {
        String last = null;
        for (String e : events) if (e.startsWith("devices [")) last = e;
        // Takes the latest devices event and splits the text between its brackets on ", ", so
        // "devices []" gives an empty list; at least one devices event must already have arrived.
        String inner = last.substring("devices [".length(), last.length() - 1);
        return inner.isEmpty() ? List.of() : Arrays.asList(inner.split(", "));
    }

    @Test
    public void twoCreationsListTwoIdsAnActiveDeviceAndTheirWarnings() {
        call("initialize", null);
        call("createSimulatedDevice", null);
        call("createSimulatedDevice", null);
        idleUntil(() -> events.contains(WARNINGS) || events.contains(WARNINGS_SWAPPED));
        assertTrue(events.toString(), events.contains(WARNINGS) || events.contains(WARNINGS_SWAPPED));
        // Put into a set so that duplicates drop out; two creations must give two different ids.
        assertEquals(events.toString(), 2, new HashSet<>(lastIds()).size());
        assertTrue(events.toString(), events.contains("has_active_device true"));
    }

    @Test
    public void compatibilityFollowsTheBuildIncrementalAgainstTheMinimum() {
        DeviceModel model = DeviceModel.RAYBAN_META;
        // The number after the last slash and before the colon is compared with the model's
        // minimum: 199 needs an update while 200 passes.
        assertEquals(CompatibilityResult.DEVICE_UPDATE_REQUIRED, DeviceManager.checkCompatibility("glasses/sim/soc/user/199:user", model));
        assertEquals(CompatibilityResult.COMPATIBLE, DeviceManager.checkCompatibility("glasses/sim/soc/user/200:user", model));
        // A non-numeric incremental such as eng.7 counts as compatible.
        assertEquals(CompatibilityResult.COMPATIBLE, DeviceManager.checkCompatibility("glasses/sim/soc/user/eng.7:user", model));
        // A product segment marked _EMU_ passes even with incremental 1.
        assertEquals(CompatibilityResult.COMPATIBLE, DeviceManager.checkCompatibility("glasses/sim_EMU_x/soc/user/1:user", model));
        // Without the ":user" suffix even 300 is rejected.
        assertEquals(CompatibilityResult.DEVICE_UPDATE_REQUIRED, DeviceManager.checkCompatibility("glasses/sim/soc/user/300", model));
        // An unparsable string needs an update, whereas "0" and null give UNDEFINED instead.
        assertEquals(CompatibilityResult.DEVICE_UPDATE_REQUIRED, DeviceManager.checkCompatibility("garbage", model));
        assertEquals(CompatibilityResult.UNDEFINED, DeviceManager.checkCompatibility("0", model));
        assertEquals(CompatibilityResult.UNDEFINED, DeviceManager.checkCompatibility(null, model));
    }

    @Test
    public void glassesThatReconnectAnswerTheBuildRequestAgain() {
        call("initialize", null);
        call("createSimulatedDevice", null);
        DeviceManager devices = SdkRegistry.getComponents().getDeviceMonitor();
        idleUntil(() -> events.contains("compatibility_warnings [Device 'Simulated RBM #1' requires an update]"));
        // Takes the single device's id, since one creation gives exactly one id.
        DeviceIdentifier id = devices.getDeviceIds().getValue().iterator().next();
        SimulatedDevice glasses = devices.findLinkedDevice(id);
        // Unlinking, then pushing the simulated state, is what makes the manager see a disconnect.
        glasses.setLinked(false);
        glasses.updateSimulatedState();
        idleUntil(() -> devices.getDeviceInfo(id).connection == ConnectionStatus.DISCONNECTED);
        assertEquals(ConnectionStatus.DISCONNECTED, devices.getDeviceInfo(id).connection);
        glasses.setLinked(true);
        glasses.updateSimulatedState();
        // Connected again once the glasses have answered the new build request.
        idleUntil(() -> devices.getDeviceInfo(id).connection == ConnectionStatus.CONNECTED);
        assertEquals(ConnectionStatus.CONNECTED, devices.getDeviceInfo(id).connection);
    }

    @Test
    public void detachRemovesTheSimulatedGlasses() {
        call("initialize", null);
        call("createSimulatedDevice", null);
        assertTrue(events.toString(), sawEvent("has_active_device true"));
        DeviceManager devices = SdkRegistry.getComponents().getDeviceMonitor();
        assertEquals(1, devices.getDeviceIds().getValue().size());
        // Both the id list and the per-device state map must be empty right after detach, with no
        // looper run in between.
        plugin.onDetachedFromEngine(binding);
        assertTrue(devices.getDeviceIds().getValue().isEmpty());
        assertTrue(devices.getDeviceStates().isEmpty());
    }
}
