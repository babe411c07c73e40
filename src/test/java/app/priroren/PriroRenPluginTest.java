package app.priroren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import io.flutter.plugin.common.MethodChannel;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowActivity;

/** The plugin's jobs, driven through its channels as the Flutter engine drives them. */
public class PriroRenPluginTest extends PluginHarness {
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
        AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        AudioDeviceInfo glassesAudio = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BLUETOOTH_SCO).build();
        shadowOf(audio).setAvailableCommunicationDevices(List.of(glassesAudio));
        call("initialize", null);
        call("createSimulatedDevice", null);
        assertTrue(sawEvent("has_active_device true"));
        assertEquals("ok null", call("startStream", Map.of("videoQuality", "medium", "frameRate", 24)).text);
        assertTrue(events.toString(), sawEvent("stream_state streaming"));
        assertTrue(events.toString(), sawEvent("video_frames byte[" + 504 * 896 * 3 / 2 + "]"));
        assertTrue(events.toString(), sawEvent("device_session_state running"));
        assertEquals(glassesAudio, audio.getCommunicationDevice());
        Reply photo = call("capturePhoto", null);
        assertEquals(504 * 896 * 3 / 2, ((byte[]) photo.value).length);
        assertEquals("ok null", call("stopStream", null).text);
        assertTrue(events.toString(), sawEvent("stream_state closed"));
        assertNull(audio.getCommunicationDevice());
        assertEquals("error CAPTURE_FAILED Stream has not been started", call("capturePhoto", null).text);
    }
}
