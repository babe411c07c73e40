/*
 * Checks the plugin's method channel as Dart would use it. Attaching must open its event channels,
 * and SDK calls made before initialize are refused. A camera-permission request is answered from
 * an Activity result, or refused when no result launcher is left. Replies are compared as text, so
 * the exact codes and messages are part of what is checked.
 */
package app.priroren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import io.flutter.plugin.common.MethodChannel;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** The plugin's jobs, driven through its channels as the Flutter engine drives them. */
public class PriroRenPluginTest extends PluginHarness {
    @Test
    public void attachRegistersEveryChannel() {
        // Seven listen replies, one per event channel, must each succeed with a null value, so
        // adding an event channel changes this count.
        assertEquals(7, listens.size());
        listens.forEach(listen -> assertEquals("ok null", listen.text));
        // An unknown method is answered with notImplemented rather than an error.
        assertEquals("notImplemented", call("noSuchMethod", null).text);
    }

    @Test
    public void sdkCallsBeforeInitialiseAnswerNotInitialized() {
        assertEquals("error NOT_INITIALIZED NOT_INITIALIZED", call("createSimulatedDevice", null).text);
        // Unlike the other SDK calls, a permission check before initialize succeeds, returning a
        // status map that carries the error.
        assertEquals("ok {status=unavailable, errorDescription=NOT_INITIALIZED}", call("checkCameraPermission", null).text);
    }

    @Test
    public void permissionRequestIsAnsweredFromTheActivityResult() {
        attachActivity();
        call("initialize", null);
        assertEquals("ok {status=denied}", call("checkCameraPermission", null).text);
        Reply first = new Reply();
        // Sent asynchronously so this first request stays open while a second one is made.
        new MethodChannel(messenger.dart(), CHANNEL).invokeMethod("requestCameraPermission", null, first);
        idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // Only one request may be open at a time: the second is refused with PENDING while the
        // first still waits for its Activity result.
        assertEquals("error PENDING Another permission request in progress", call("requestCameraPermission", null).text);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        // The result Intent's granted extra decides the answer, so RESULT_OK with granted true
        // must give granted, and later checks must see it.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("granted", true));
        idleUntil(() -> first.text != null);
        assertEquals("ok granted", first.text);
        assertEquals("ok {status=granted}", call("checkCameraPermission", null).text);
    }

    @Test
    public void permissionRequestAfterTheActivityLeftHasNoLauncher() {
        attachActivity();
        // Detaching from the Activity drops the result launcher, so a later request fails even
        // though initialize has run.
        plugin.onDetachedFromActivity();
        call("initialize", null);
        assertEquals("error NO_LAUNCHER Permission launcher not set", call("requestCameraPermission", null).text);
    }

}
