/*
 * Follows the SDK's analytics path from start to finish. Stream-stop events are queued, written to
 * the events table once four are pending or when the process lifecycle stops, and then posted to a
 * local telemetry server whose address is passed through a system property. Each test starts with
 * a disabled, empty analytics singleton and a fresh server. The uploaded column, read through the
 * SDK's own helper, shows what has been sent.
 */
package app.priroren;

import analytics.events.Analytics;
import analytics.events.EventDatabaseHelper;
import android.database.Cursor;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import telemetry.TelemetryServer;

import static org.junit.Assert.assertEquals;

/** The SDK's stream events are stored in dat.db, in batches or at process stop, and uploaded. */
public class TelemetryTest extends PluginHarness {
    /**
     * A fresh server for each test; its URL becomes the SDK's analytics endpoint.
     */
    TelemetryServer server;

    @Before
    public void newProcess() {
        server = new TelemetryServer();
        // Set before any plugin call so that the SDK sees this test's server.
        System.setProperty("sdk.analytics.endpoint", server.getUrl());
        // Analytics is process-wide: a new test is a new process.
        Analytics.INSTANCE.setEnabled(false);
        // The queue and its counter are both reset, so the batch threshold counts from zero.
        Analytics.INSTANCE.getPendingEvents().clear();
        Analytics.INSTANCE.getPendingCount().set(0);
    }

    @After
    public void endProcess() {
        Analytics.INSTANCE.setEnabled(false);
        System.clearProperty("sdk.analytics.endpoint");
        server.close();
    }

    @Test
    public void fourEventsAreStoredAsABatchAndUploaded() throws Exception {
        call("initialize", null);
        // Each stream controller's stop reports two events; a new stream stops the last one.
        call("startStream", null);
        call("startStream", null);
        call("stopStream", null);
        // Each row's uploaded flag reads "1" once the batch has been posted.
        idleUntil(() -> rows().equals(List.of("1", "1", "1", "1")));
        assertEquals(List.of("1", "1", "1", "1"), rows());

        // All four events went in a single request.
        assertEquals(1, server.getReceived().size());
        JSONArray events = new JSONObject(server.getReceived().get(0)).getJSONArray("events");
        List<String> types = new ArrayList<>();
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            assertEquals("sdk_stream_session", event.getString("event_name"));
            assertEquals(RuntimeEnvironment.getApplication().getPackageName(),
                    event.getJSONObject("event_data").getString("third_party_app_bundle_id"));
            types.add(event.getJSONObject("event_data").getString("event_type"));
        }
        // The order follows the stops: each started and completed pair comes from one controller.
        assertEquals(List.of("STREAM_SESSION_STOP_STARTED", "STREAM_SESSION_STOP_COMPLETED",
                "STREAM_SESSION_STOP_STARTED", "STREAM_SESSION_STOP_COMPLETED"), types);
    }

    @Test
    public void processStopStoresWhatIsPendingAndItIsUploaded() throws Exception {
        call("initialize", null);
        call("startStream", null);
        call("stopStream", null);
        ShadowLooper.idleMainLooper();
        assertEquals("two events wait for a batch of four", List.of(), rows());

        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // ON_START comes first so that ON_STOP is a real move from started back to created, which
        // observers are told about.
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        idleUntil(() -> rows().equals(List.of("1", "1")));
        assertEquals(List.of("1", "1"), rows());
        // The flush posts just the two pending events.
        assertEquals(2, new JSONObject(server.getReceived().get(0)).getJSONArray("events").length());
    }

    /** The uploaded flag of each stored event, in order, read through the SDK's own database helper. */
    private static List<String> rows() {
        List<String> rows = new ArrayList<>();
        EventDatabaseHelper db = Analytics.INSTANCE.getDbHelper();
        // Before initialize there may be no helper, and the empty list then means nothing is
        // stored.
        if (db == null) {
            return rows;
        }
        // Rows come back in id order.
        try (Cursor cursor = db.getReadableDatabase().rawQuery("SELECT uploaded FROM events ORDER BY _id", null)) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(0));
            }
        }
        return rows;
    }
}
