/*
 * Streams from a simulated device through the plugin's startStream, capturePhoto and stopStream
 * calls and checks what arrives on the event channels. It covers frame sizes per quality, frame
 * counts per rate, one photo capture at a time, the audio route while streaming, and the order of
 * stop events. Helpers read events from a saved index so that earlier streams in the same test
 * don't count.
 */
package app.priroren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import io.flutter.plugin.common.MethodChannel;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowLooper;

/** The stream through StreamController, SessionManager and the glasses' stream session. */
public class StreamSessionTest extends PluginHarness {
    private void startDevice() {
        call("initialize", null);
        call("createSimulatedDevice", null);
        assertTrue(sawEvent("has_active_device true"));
    }

    /** Starts a stream and waits until it streams; returns where its events begin. */
    private int start(String quality, int frameRate) {
        // Saving the size before the call lets every check look only at this stream's events.
        int from = events.size();
        assertEquals("ok null", call("startStream", Map.of("videoQuality", quality, "frameRate", frameRate)).text);
        idleUntil(() -> events.subList(from, events.size()).contains("stream_state streaming"));
        assertTrue(events.toString(), events.subList(from, events.size()).contains("stream_state streaming"));
        return from;
    }

    private void idleFor(long ms) {
        // Each pass advances the looper clock 10 ms without sleeping, so the looper clock can run
        // well ahead of wall time; only wall time ends the loop.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
    }

    private List<String> eventsSince(int from, String channel) {
        // Matches the channel name plus a space, so a channel only matches its own events.
        return events.subList(from, events.size()).stream().filter(e -> e.startsWith(channel + " ")).collect(Collectors.toList());
    }

    @Test
    public void eachQualityStreamsFramesAndPhotosOfItsSize() {
        startDevice();
        // 1.5 bytes per pixel: high is 720 × 1280 = 921600 pixels, so 1382400 bytes; medium 504 ×
        // 896 gives 677376; low 360 × 640 gives 345600.
        Map<String, Integer> sizes = Map.of("high", 720 * 1280 * 3 / 2, "medium", 504 * 896 * 3 / 2, "low", 360 * 640 * 3 / 2);
        for (String quality : new String[] {"high", "medium", "low"}) {
            // Each quality starts without a stop in between, replacing the stream before it.
            int from = start(quality, 30);
            String frame = "video_frames byte[" + sizes.get(quality) + "]";
            idleUntil(() -> events.subList(from, events.size()).contains(frame));
            assertTrue(quality + " " + events.subList(from, events.size()), events.subList(from, events.size()).contains(frame));
            // A photo must have the same byte length as a frame at the quality in use.
            assertEquals(quality, (int) sizes.get(quality), ((byte[]) call("capturePhoto", null).value).length);
        }
    }

    @Test
    public void frameCountFollowsTheRate() {
        startDevice();
        int slow = start("low", 2);
        idleFor(1200);
        int slowFrames = eventsSince(slow, "video_frames").size();
        call("stopStream", null);
        // A short pause lets the stop run before the next start.
        idleFor(100);
        int fast = start("low", 7);
        idleFor(1500);
        int fastFrames = eventsSince(fast, "video_frames").size();
        // 2 a second gives frames at 0, 0.5 and 1 s (1.5 s if starting was slow); 7 a second gives 11.
        assertTrue("2 fps: " + slowFrames, slowFrames >= 2 && slowFrames <= 4);
        assertTrue("7 fps: " + fastFrames, fastFrames >= 6);
    }

    @Test
    public void captureWhilePendingFailsAndStopEndsTheStream() {
        AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        AudioDeviceInfo glassesAudio = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BLUETOOTH_SCO).build();
        // Offering a Bluetooth SCO device lets the session select it as the communication device
        // while streaming.
        shadowOf(audio).setAvailableCommunicationDevices(List.of(glassesAudio));
        startDevice();
        // At 2 frames a second a photo waits up to half a second for the next frame.
        start("low", 2);
        assertEquals("the glasses' audio route while streaming", glassesAudio, audio.getCommunicationDevice());
        Reply first = new Reply();
        Reply second = new Reply();
        // Both captures are sent before the looper runs, so the second arrives while the first
        // still waits for a frame.
        new MethodChannel(messenger.dart(), CHANNEL).invokeMethod("capturePhoto", null, first);
        new MethodChannel(messenger.dart(), CHANNEL).invokeMethod("capturePhoto", null, second);
        idleUntil(() -> first.text != null && second.text != null);
        assertTrue(first.text, first.value instanceof byte[]);
        assertEquals(360 * 640 * 3 / 2, ((byte[]) first.value).length);
        // Only one capture may be pending; the second is refused, not queued.
        assertEquals("error CAPTURE_FAILED A photo capture is already in progress", second.text);

        int stop = events.size();
        assertEquals("ok null", call("stopStream", null).text);
        idleUntil(() -> events.contains("stream_state closed") && events.subList(stop, events.size()).contains("device_session_state stopped"));
        // A stop yields stopped and then closed on the stream channel, and a single stopped on the
        // session channel.
        assertEquals(List.of("stream_state stopped", "stream_state closed"), eventsSince(stop, "stream_state"));
        assertEquals(List.of("device_session_state stopped"), eventsSince(stop, "device_session_state"));
        // The audio route is cleared once the stream stops.
        assertNull("no audio route after the stop", audio.getCommunicationDevice());
        // With no stream running, a photo is refused with CAPTURE_FAILED.
        assertEquals("error CAPTURE_FAILED Stream has not been started", call("capturePhoto", null).text);
    }
}
