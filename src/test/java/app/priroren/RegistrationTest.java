/*
 * Drives registration through the plugin's register and unregister calls against a service
 * installed into the Robolectric package manager. It follows the states that arrive on the
 * registration event channel. It also covers two failures: no service to bind, and a service that
 * takes the request and never answers, which the 30 s limit ends. The last test checks that the
 * app's public key outlives a reset of the in-memory stores and changes once the shared
 * preferences are cleared. The stores are reset before and after each test.
 */
package app.priroren;

import acdc.AcdcSecureRegistrar;
import android.os.Binder;
import android.os.IBinder;
import app.input.AppRecordStore;
import app.input.DeviceRecordStore;
import app.input.KeyRepository;
import app.input.ManifestStore;
import app.pipeline.ConfigurableHolder;
import example.CompanionApp;
import ipc.AcdcCallback;
import ipc.AcdcService;
import ipc.RegistrationRequest;
import ipc.UnregistrationRequest;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import registration.RegisterFailed;
import registration.RegistrationState;
import sdk.SdkRegistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Registration with the companion app through the registrar delegate. */
public class RegistrationTest extends PluginHarness {

    @Before
    @After
    public void forgetStores() {
        // The stores are process-wide singletons: a new test is a new process.
        KeyRepository.Companion.setInstance(null);
        AppRecordStore.Companion.setInstance(null);
        AppRecordStore.Companion.setLegacyInstance(null);
        DeviceRecordStore.Companion.setInstance(null);
        ManifestStore.Companion.setInstance(null);
    }

    @Test
    public void registersAndUnregisters() throws Exception {
        CompanionApp.install(RuntimeEnvironment.getApplication());
        // Register before initialize is refused, and only the error-code prefix is checked.
        assertTrue(call("register", null).text.startsWith("error NOT_INITIALIZED"));
        call("initialize", null);
        assertEquals("ok null", call("register", null).text);
        // The whole event sequence is compared, so a missing or extra state fails the wait, not
        // just a wrong final state.
        awaitRegistration("unregistered", "registering", "registered");
        assertEquals("ok null", call("unregister", null).text);
        awaitRegistration("unregistered", "registering", "registered", "unregistering", "unregistered");
    }

    @Test
    public void bindFailureEndsInFailure() throws Exception {
        call("initialize", null);
        call("register", null);
        // With no companion app installed the bind fails, and the state falls back to unregistered
        // without ever reaching registered.
        awaitRegistration("unregistered", "registering", "unregistered");
        assertTrue(state() instanceof RegisterFailed);
    }

    @Test
    public void noAnswerWithin30sEndsInFailure() throws Exception {
        AtomicBoolean asked = new AtomicBoolean();
        CompanionApp.install(RuntimeEnvironment.getApplication(), silentCompanionApp(asked));
        call("initialize", null);
        call("register", null);
        // Polls up to 300 times in 10 ms steps (about 3 s) until the silent service has received
        // the register call.
        for (int i = 0; i < 300 && !asked.get(); i++) {
            idle(10);
        }
        assertTrue(asked.get());
        // Advances the looper clock 29 s, still short of the 30 s limit, so the state must still
        // be Registering.
        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
        assertEquals("Registering", state().getClass().getSimpleName());
        // Two more seconds make 31 s in all, past the limit, so the request must now have failed.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(state() instanceof RegisterFailed);
    }

    @Test
    public void appKeyIsMadeOnceAndReused() {
        ConfigurableHolder holder = new ConfigurableHolder(RuntimeEnvironment.getApplication());
        // Two reads from one holder give the same hex key.
        String key = ((AcdcSecureRegistrar) holder.value).getPublicKeyHex();
        assertEquals(key, ((AcdcSecureRegistrar) holder.value).getPublicKeyHex());
        // A new holder after the stores are forgotten acts like a restarted process, and must come
        // back with the same key from persistent storage.
        forgetStores();
        ConfigurableHolder restarted = new ConfigurableHolder(RuntimeEnvironment.getApplication());
        assertEquals(key, ((AcdcSecureRegistrar) restarted.value).getPublicKeyHex());
        // Clearing this preferences file and then the stores makes the next holder create a
        // different key, so the test expects the key to live in this file.
        RuntimeEnvironment.getApplication().getSharedPreferences("acdc-shared-pref", 0).edit().clear().commit();
        forgetStores();
        assertNotEquals(key, ((AcdcSecureRegistrar) new ConfigurableHolder(RuntimeEnvironment.getApplication()).value).getPublicKeyHex());
    }

    private static RegistrationState state() {
        // Reads the current value of the connection manager's registration state, taken from the
        // SDK registry.
        return SdkRegistry.getComponents().getConnectionManager().getRegistrationState().getValue();
    }


    /** A companion app that binds, notes a register call in {@code asked}, and never answers. */
    private static IBinder silentCompanionApp(AtomicBoolean asked) {
        // attachInterface with AcdcService.DESCRIPTOR lets a caller that looks up that descriptor
        // get this Java object directly from the binder.
        Binder binder = new Binder();
        binder.attachInterface(new AcdcService() {
            public IBinder asBinder() { return binder; }
            public void register(RegistrationRequest request, AcdcCallback callback) {
                // Nothing is ever sent to callback, so only the client's own timeout can end the
                // request.
                asked.set(true);
            }
            public void unregister(UnregistrationRequest request, AcdcCallback callback) {}
            public void unregisterCallback(AcdcCallback callback) {}
        }, AcdcService.DESCRIPTOR);
        return binder;
    }

    /**
     * Waits until the registration channel has carried {@code expected}, running the main looper
     * with the clock at about real time, so the 30 s timeout stays far off.
     */
    private void awaitRegistration(String... expected) throws InterruptedException {
        // Each expected state gets the prefix that the events list records, e.g. "registered"
        // becomes "registration registered".
        List<String> want = Arrays.stream(expected).map(e -> "registration " + e).toList();
        // Up to 300 rounds of 10 ms, leaving early once the sequence matches exactly.
        for (int i = 0; i < 300 && !registrationEvents().equals(want); i++) {
            idle(10);
        }
        // Asserted again so that a timed-out wait reports both the wanted and the actual lists.
        assertEquals(want, registrationEvents());
    }

    private List<String> registrationEvents() {
        return events.stream().filter(e -> e.startsWith("registration ")).toList();
    }

    private static void idle(long ms) throws InterruptedException {
        // Each step advances the looper clock 10 ms and sleeps 10 ms of wall time, so the looper
        // clock stays near real time; any ms from 1 to 10 runs one step.
        for (long t = 0; t < ms; t += 10) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }
}
