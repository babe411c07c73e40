/*
 * Runs the plugin as a scripted session whose output goes to standard output, set up by system
 * properties. example.calls lists calls separated by semicolons, each "method", "method {json}" or
 * "wait:ms"; example.permission answers a permission prompt; example.broadcasts,
 * example.telemetry, example.companionApp and example.noActivity change the setup. Setup runs in
 * order: companion app, telemetry endpoint, installed-app files, engine attach, Activity attach,
 * event listeners. Each call then waits up to 5 s for its reply, and the run ends by detaching the
 * Activity and then the engine.
 */
package example;

import android.app.Activity;
import android.content.Intent;
import androidx.activity.ComponentActivity;
import app.priroren.PriroRenPlugin;
import com.google.gson.Gson;
import io.flutter.embedding.engine.LoopbackMessenger;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import telemetry.TelemetryServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the Flutter engine's part for PriroRenPlugin: attaches it (and an Activity), listens on the
 * seven event channels, sends the calls in -Dexample.calls, prints events and replies, detaches.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {

    /**
     * Each event channel is this name plus "_" and a suffix from EVENTS.
     */
    private static final String CHANNEL = "com.hellosimply.simplydraw/meta_wearables";
    private static final String[] EVENTS = {"registration", "devices", "stream_state", "video_frames",
            "has_active_device", "compatibility_warnings", "device_session_state"};

    @Test
    public void run() throws Exception {
        // The plugin gets platform(), and this side talks through dart().
        LoopbackMessenger messenger = new LoopbackMessenger();
        BinaryMessenger dart = messenger.dart();
        FlutterPlugin.FlutterPluginBinding binding =
                new FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger.platform());
        // Installed unless example.companionApp is "off"; without it registration has nothing to
        // bind.
        if (!"off".equals(System.getProperty("example.companionApp"))) {
            CompanionApp.install(RuntimeEnvironment.getApplication());
        }
        // Boolean.getBoolean is true only when the system property reads "true".
        TelemetryServer telemetry = Boolean.getBoolean("example.telemetry") ? new TelemetryServer() : null;
        if (telemetry != null) {
            System.setProperty("sdk.analytics.endpoint", telemetry.getUrl());
        }
        // Laid out before the plugin attaches, so the APK path and native library folder exist for
        // the SDK's start-up.
        InstalledApp.lay(RuntimeEnvironment.getApplication());
        PriroRenPlugin plugin = new PriroRenPlugin();
        plugin.onAttachedToEngine(binding);

        ComponentActivity activity = null;
        if (!Boolean.getBoolean("example.noActivity")) {
            // Attached in onCreate, as FlutterActivity does: a lifecycle-bound result launcher
            // must be registered before the Activity is STARTED. Then the rest of setup().
            ActivityController<ComponentActivity> controller = Robolectric.buildActivity(ComponentActivity.class);
            ComponentActivity created = controller.create().get();
            plugin.onAttachedToActivity(() -> created);
            controller.start().postCreate(null).resume().visible();
            activity = created;
        }

        for (String suffix : EVENTS) {
            String name = CHANNEL + "_" + suffix;
            // The handler is set before listen is sent, so events sent right after listen are not
            // missed; each event is acknowledged with a null reply.
            dart.setMessageHandler(name, (message, reply) -> {
                printEvent(suffix, StandardMessageCodec.INSTANCE.decodeMessage(message));
                reply.reply(null);
            });
            // This done flag is never read; Printer just needs one.
            new MethodChannel(dart, name).invokeMethod("listen", null, new Printer("listen " + suffix, new AtomicBoolean()));
        }

        MethodChannel channel = new MethodChannel(dart, CHANNEL);
        String permission = System.getProperty("example.permission", "");
        // An unset property splits into one empty item, which is skipped.
        for (String item : System.getProperty("example.calls", "").split(";")) {
            item = item.trim();
            if (item.isEmpty()) {
                continue;
            }
            if (item.startsWith("wait:")) {
                // wait:ms always idles the full time, since its condition never holds.
                idle(Long.parseLong(item.substring(5).trim()), () -> false);
                continue;
            }
            // The first space splits the method from its JSON arguments: "startStream
            // {\"frameRate\": 2}" gives method startStream and args {frameRate=2} once ints has
            // turned 2.0 into 2.
            int space = item.indexOf(' ');
            String method = space < 0 ? item : item.substring(0, space);
            Object args = space < 0 ? null : ints(new Gson().fromJson(item.substring(space + 1), Map.class));
            System.out.println("call " + method + (args == null ? "" : " " + args));
            AtomicBoolean done = new AtomicBoolean();
            channel.invokeMethod(method, args, new Printer("reply " + method, done));
            // Only when a granted or denied answer is scripted and an Activity exists: waits up to
            // 100 ms for the launch, then delivers the answer as the user's result.
            if (method.equals("requestCameraPermission") && activity != null
                    && (permission.equals("granted") || permission.equals("denied"))) {
                idle(100, done::get);
                ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
                // If nothing was launched, no result is sent.
                if (started != null) {
                    System.out.println("user " + permission);
                    shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                            new Intent().putExtra("granted", permission.equals("granted")));
                }
            }
            // Each call gets up to 5 s of looper time before the next one; a missing reply is
            // printed, and the run goes on.
            idle(5000, done::get);
            if (!done.get()) {
                System.out.println("reply " + method + ": none within 5 s");
            }
        }

        for (String broadcast : System.getProperty("example.broadcasts", "").split(";")) {
            SdkHost.broadcast(broadcast.trim());
        }
        // Stored events are printed before the server is closed.
        if (telemetry != null) {
            SdkHost.printStoredEvents();
            telemetry.close();
        }
        // Activity detach comes before engine detach.
        if (activity != null) {
            plugin.onDetachedFromActivity();
        }
        plugin.onDetachedFromEngine(binding);
        // A short idle lets work posted by the detach run before the last line.
        idle(200, () -> false);
        System.out.println("detached");
    }

    /** Runs the main looper in 10 ms steps until {@code until} holds or {@code ms} have passed. */
    private static void idle(long ms, BooleanSupplier until) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        // The condition is checked before each step, so one that already holds costs no time.
        while (!until.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** Prints one event envelope: ["ok", value] or ["error", code, message, details]. */
    private static void printEvent(String suffix, Object decoded) {
        // Success envelope: for a byte array, the first 8 bytes (or fewer) are read big-endian
        // into a long, so bytes 00 00 00 00 00 00 01 02 print frame=258.
        if (decoded instanceof List<?> list && list.size() == 2 && "ok".equals(list.get(0))) {
            if (list.get(1) instanceof byte[] bytes) {
                long frame = 0;
                for (int i = 0; i < Math.min(8, bytes.length); i++) {
                    frame = (frame << 8) | (bytes[i] & 0xff);
                }
                System.out.println("event " + suffix + ": byte[" + bytes.length + "] frame=" + frame);
            } else {
                System.out.println("event " + suffix + ": " + list.get(1));
            }
        } else if (decoded instanceof List<?> list && list.size() == 4) {
            System.out.println("event " + suffix + " error: " + list.get(1) + " " + list.get(2));
        }
    }

    /** Gson reads every number as a Double: whole numbers become Integers, recursively. */
    private static Object ints(Object value) {
        // Only whole values in int range become Integers: 2.0 gives 2, while 2.5 and 3e10 stay
        // Doubles.
        if (value instanceof Double d && d == Math.rint(d) && Math.abs(d) <= Integer.MAX_VALUE) {
            return d.intValue();
        }
        if (value instanceof Map<?, ?> map) {
            // A LinkedHashMap keeps the JSON key order in the printed arguments.
            Map<Object, Object> out = new LinkedHashMap<>();
            map.forEach((k, v) -> out.put(k, ints(v)));
            return out;
        }
        if (value instanceof List<?> list) {
            List<Object> out = new ArrayList<>();
            list.forEach(v -> out.add(ints(v)));
            return out;
        }
        return value;
    }

    /** Prints a reply as "<label>: value" and marks it done; a listen reply prints only on error. */
    private record Printer(String label, AtomicBoolean done) implements MethodChannel.Result {
        @Override
        public void success(Object result) {
            // Listen replies succeed silently, so the output shows only call replies and events.
            if (!label.startsWith("listen ")) {
                // A byte array is printed as its length, not its contents.
                System.out.println(label + ": " + (result instanceof byte[] b ? "byte[" + b.length + "]" : result));
            }
            done.set(true);
        }

        @Override
        public void error(String code, String message, Object details) {
            System.out.println(label + " error: " + code + " " + message);
            done.set(true);
        }

        @Override
        public void notImplemented() {
            System.out.println(label + ": notImplemented");
            done.set(true);
        }
    }
}
