/*
 * Gives every test a plugin attached to a LoopbackMessenger. Before each test it clears
 * SdkRegistry's components, sets up the installed app, attaches the plugin, then registers a
 * Dart-side handler for each event channel and sends it "listen". After each test it detaches the
 * plugin and clears the components again. Tests drive the plugin with call and wait with idleUntil
 * or sawEvent, which pump the Robolectric main looper that replies and events are delivered on.
 */
package app.priroren;

import androidx.activity.ComponentActivity;
import example.InstalledApp;
import io.flutter.embedding.engine.LoopbackMessenger;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import sdk.SdkRegistry;

/**
 * Plays the Flutter engine for the plugin's tests: attaches it, listens on the seven event channels
 * (each event lands in {@link #events} as "<channel> <value>"), and sends method calls.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginHarness {
    /**
     * Each event channel's name is this name plus "_" and a suffix.
     */
    static final String CHANNEL = "com.hellosimply.simplydraw/meta_wearables";

    final LoopbackMessenger messenger = new LoopbackMessenger();
    final PriroRenPlugin plugin = new PriroRenPlugin();
    /**
     * Filled by the Dart-side handlers as the looper is pumped, and searched by sawEvent.
     */
    final List<String> events = new ArrayList<>();
    /** The answer to each event channel's "listen", in channel order. */
    final List<Reply> listens = new ArrayList<>();
    FlutterPlugin.FlutterPluginBinding binding;
    ComponentActivity activity;

    /** One method-channel reply: "ok <value>", "error <code> <message>" or "notImplemented". */
    static final class Reply implements MethodChannel.Result {
        /**
         * value is set only by success, but text is set on all three paths, so waiting for text
         * ends on any kind of reply.
         */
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
    public void attach() throws Exception {
        // Cleared so that this test's initialize builds fresh components instead of reusing those
        // of an earlier test.
        SdkRegistry.setComponents(null);
        InstalledApp.lay(RuntimeEnvironment.getApplication());
        binding = new FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger.platform());
        plugin.onAttachedToEngine(binding);
        for (String suffix : new String[] {"registration", "devices", "stream_state", "video_frames",
                "has_active_device", "compatibility_warnings", "device_session_state"}) {
            String name = CHANNEL + "_" + suffix;
            messenger.dart().setMessageHandler(name, (message, reply) -> {
                // The event is the second element of the decoded list.
                Object event = ((List<?>) StandardMessageCodec.INSTANCE.decodeMessage(message)).get(1);
                // A byte array is logged by its length only, so a three-byte frame shows as
                // "video_frames byte[3]".
                events.add(suffix + " " + (event instanceof byte[] ? "byte[" + ((byte[]) event).length + "]" : event));
                reply.reply(null);
            });
            Reply listen = new Reply();
            listens.add(listen);
            // Each answer is added to listens in the same order as the suffixes.
            new MethodChannel(messenger.dart(), name).invokeMethod("listen", null, listen);
        }
    }

    @After
    public void detach() {
        plugin.onDetachedFromEngine(binding);
        SdkRegistry.setComponents(null);
    }

    void attachActivity() {
        ActivityController<ComponentActivity> controller = Robolectric.buildActivity(ComponentActivity.class);
        activity = controller.create().get();
        // Attached after create but before start and resume, so the plugin sees those lifecycle
        // steps.
        plugin.onAttachedToActivity(() -> activity);
        controller.start().resume();
    }

    static void idleUntil(BooleanSupplier done) {
        // The deadline is wall-clock time, while each pass advances the looper by 10 ms of its own
        // clock. On timeout it returns quietly and leaves the failure to the caller's assertion.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
    }

    Reply call(String method, Object arguments) {
        Reply reply = new Reply();
        new MethodChannel(messenger.dart(), CHANNEL).invokeMethod(method, arguments, reply);
        idleUntil(() -> reply.text != null);
        return reply;
    }

    /**
     * Returns false after the timeout rather than throwing, so the caller's assertion reports the
     * failure.
     */
    boolean sawEvent(String event) {
        idleUntil(() -> events.contains(event));
        return events.contains(event);
    }

}
