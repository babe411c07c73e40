/*
 * Static wrappers that each forward one call to an Android framework API: TrackChangeEvent.Builder
 * setters, MediaRecorder creation, communication-device routing and view-translation requests.
 * These framework methods exist only on newer Android releases, so callers must check
 * Build.VERSION.SDK_INT before calling any of them.
 */
package app.priroren;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.media.metrics.TrackChangeEvent;
import android.view.autofill.AutofillId;
import android.view.translation.TranslationRequestValue;
import android.view.translation.TranslationResponseValue;
import android.view.translation.ViewTranslationRequest;
import android.view.translation.ViewTranslationResponse;

public abstract class RecorderUtils
{
    public static void setTrackBitrate(TrackChangeEvent.Builder builder, int value) {
        builder.setBitrate(value);
    }

    public static void setTrackSampleMimeType(TrackChangeEvent.Builder builder, String value) {
        builder.setSampleMimeType(value);
    }

    public static void setTrackCodecName(TrackChangeEvent.Builder builder, String value) {
        builder.setCodecName(value);
    }

    public static void reset() {
        return;
    }

    public static MediaRecorder createMediaRecorder(Context context) {
        return new MediaRecorder(context);
    }

    public static void setContainerMimeType(TrackChangeEvent.Builder builder, String value) {
        builder.setContainerMimeType(value);
    }

    public static void setTrackChangeReason(TrackChangeEvent.Builder builder, int value) {
        builder.setTrackChangeReason(value);
    }

    public static void setCommunicationDevice(AudioManager manager, AudioDeviceInfo device) {
        manager.setCommunicationDevice(device);
    }

    /**
     * Uses the "android:text" key, the same key getTranslatedText reads, so a value set here is
     * found under that key in the response.
     */
    public static void setTranslationValue(ViewTranslationRequest.Builder builder, TranslationRequestValue requestValue) {
        builder.setValue("android:text", requestValue);
    }

    public static TranslationResponseValue getTranslatedText(ViewTranslationResponse response) {
        return response.getValue("android:text");
    }

    /**
     * The long goes to the platform builder as its virtual child id, which identifies a virtual
     * view under the AutofillId.
     */
    public static ViewTranslationRequest.Builder createTranslationRequestBuilder(AutofillId id, long value) {
        return new ViewTranslationRequest.Builder(id, value);
    }
}
