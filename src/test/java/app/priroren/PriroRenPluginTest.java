package app.priroren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import androidx.activity.ComponentActivity;
import io.flutter.embedding.engine.LoopbackMessenger;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import sdk.SdkRegistry;

/** The plugin's jobs, driven through its channels as the Flutter engine drives them. */
@RunWith(RobolectricTestRunner.class)
public class PriroRenPluginTest {
    private static final String CHANNEL = "com.hellosimply.simplydraw/meta_wearables";

    private final LoopbackMessenger messenger = new LoopbackMessenger();
    private final PriroRenPlugin plugin = new PriroRenPlugin();
    private final List<String> events = new ArrayList<>();
    private FlutterPlugin.FlutterPluginBinding binding;
    private ComponentActivity activity;

    /** One method-channel reply: "ok <value>", "error <code> <message>" or "notImplemented". */
    private static final class Reply implements MethodChannel.Result {
        Object value;
        String text;

        public void success(Object result) {
            value = result;
            text = "ok " + result;
        }

        public void error(String code, String message, Object details) {
            text = "error " + code + " " + message;
        }

        public void notImplemented() {
            text = "notImplemented";
        }
    }

    @Before
    public void attach() {
        SdkRegistry.setComponents(null);
        binding = new FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger.platform());
        plugin.onAttachedToEngine(binding);
        for (String suffix : new String[] {"registration", "devices", "stream_state", "video_frames",
                "has_active_device", "compatibility_warnings", "device_session_state"}) {
            String name = CHANNEL + "_" + suffix;
            messenger.dart().setMessageHandler(name, (message, reply) -> {
                Object event = message == null ? "end" : ((List<?>) StandardMessageCodec.INSTANCE.decodeMessage(message)).get(1);
                events.add(suffix + " " + (event instanceof byte[] ? "byte[" + ((byte[]) event).length + "]" : event));
                reply.reply(null);
            });
            new MethodChannel(messenger.dart(), name).invokeMethod("listen", null, new Reply());
        }
    }

    @After
    public void detach() {
        plugin.onDetachedFromEngine(binding);
        SdkRegistry.setComponents(null);
    }

    private void attachActivity() {
        ActivityController<ComponentActivity> controller = Robolectric.buildActivity(ComponentActivity.class);
        activity = controller.create().get();
        plugin.onAttachedToActivity(() -> activity);
        controller.start().resume();
    }

    private static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
    }

    private Reply call(String method, Object arguments) {
        Reply reply = new Reply();
        new MethodChannel(messenger.dart(), CHANNEL).invokeMethod(method, arguments, reply);
        idleUntil(() -> reply.text != null);
        return reply;
    }

    private boolean sawEvent(String event) {
        idleUntil(() -> events.contains(event));
        return events.contains(event);
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        assertEquals("notImplemented", call("noSuchMethod", null).text);
    }

    @Test
    public void sdkCallsBeforeInitialiseAnswerNotInitialized() {
        assertEquals("error NOT_INITIALIZED NOT_INITIALIZED", call("createSimulatedDevice", null).text);
        assertEquals("ok {status=unavailable, errorDescription=NOT_INITIALIZED}", call("checkCameraPermission", null).text);
    }

    @Test
    public void simulatedGlassesReachTheDeviceChannels() {
        assertEquals("ok null", call("initialize", null).text);
        call("createSimulatedDevice", null);
        call("createSimulatedDevice", null);
        idleUntil(() -> events.stream().anyMatch(e -> e.startsWith("devices [") && e.contains(",")));
        assertTrue(events.toString(), events.stream().anyMatch(e -> e.startsWith("devices [") && e.contains(",")));
        assertTrue(events.toString(), sawEvent("has_active_device true"));
        assertTrue(events.toString(), sawEvent("compatibility_warnings []"));
    }

    @Test
    public void permissionRequestIsAnsweredFromTheActivityResult() {
        attachActivity();
        call("initialize", null);
        assertEquals("ok {status=denied}", call("checkCameraPermission", null).text);
        Reply first = new Reply();
        new MethodChannel(messenger.dart(), CHANNEL).invokeMethod("requestCameraPermission", null, first);
        idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals("error PENDING Another permission request in progress", call("requestCameraPermission", null).text);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("granted", true));
        idleUntil(() -> first.text != null);
        assertEquals("ok granted", first.text);
        assertEquals("ok {status=granted}", call("checkCameraPermission", null).text);
    }

    @Test
    public void permissionRequestWithoutActivityHasNoLauncher() {
        call("initialize", null);
        assertEquals("error NO_LAUNCHER Permission launcher not set", call("requestCameraPermission", null).text);
    }

    @Test
    public void streamCarriesFramesAndPhotoUntilStopped() {
        call("initialize", null);
        call("createSimulatedDevice", null);
        assertTrue(sawEvent("has_active_device true"));
        assertEquals("ok null", call("startStream", Map.of("videoQuality", "medium", "frameRate", 24)).text);
        assertTrue(events.toString(), sawEvent("stream_state streaming"));
        assertTrue(events.toString(), sawEvent("video_frames byte[" + 504 * 896 * 3 / 2 + "]"));
        assertTrue(events.toString(), sawEvent("device_session_state running"));
        Reply photo = call("capturePhoto", null);
        assertEquals(504 * 896 * 3 / 2, ((byte[]) photo.value).length);
        assertEquals("ok null", call("stopStream", null).text);
        assertTrue(events.toString(), sawEvent("stream_state closed"));
        assertEquals("error CAPTURE_FAILED Stream has not been started", call("capturePhoto", null).text);
    }
}
