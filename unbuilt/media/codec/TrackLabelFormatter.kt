/*
 * Wraps one untyped object in logger and implements several unrelated interfaces over it. Each
 * method casts logger to the type it needs: Resources for labels, MediaCodec for input queueing,
 * CrashReporter for event logging, Context for adapter creation, PrefetchHost for prefetching and
 * SessionController for failures. The constructor used therefore decides which methods can run,
 * and the others fail at the cast when logger holds a different non-null type. Track labels flow
 * from getTrackLabel through getRoleFlagsLabel and getLanguageLabel, and joinNonEmpty merges every
 * piece with a format string resource. Several overrides are empty no-ops.
 */
package media.codec

import adapters.SyncAdapterFactory
import android.content.Context
import android.content.res.Resources
import android.media.MediaCodec
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import androidx.camera.camera2.internal.compat.quirk.CaptureSessionOnClosedNotCalledQuirk
import androidx.camera.camera2.internal.compat.quirk.TorchFlashRequiredFor3aUpdateQuirk
import codec.CodecAdapter
import codec.CodecAdapterFactory
import codec.CodecInputQueue
import codec.CodecThreadProvider
import collections.ItemVector
import com.google.android.gms.internal.measurement.K1_2
import core.CodecConfiguration
import core.SessionController
import core.SessionStates
import crashreport.CrashReporter
import crashreport.LogWriteTask
import decoder.CryptoData
import events.EventSink
import futures.ResultCallback
import handlers.HandlerRegistry
import java.io.IOException
import java.util.Locale
import java.util.concurrent.CancellationException
import layout.LayoutItem
import lazylist.ItemProvider
import lazylist.PrefetchHost
import logging.Logs
import media.MimeTypeUtil
import media.TrackFormat
import org.json.JSONException
import org.json.JSONObject
import prefetch.PrefetchCallback
import quirks.QuirkSet
import scopes.PoolDelegate
import scopes.ScopeStack
import tasks.TaskScheduler
import units.PackedConstraints
import util.DebugLog
import util.MediaUtil

class TrackLabelFormatter : EventLogger, CodecInputQueue, CodecAdapterFactory, ResultCallback, EventSink,
    HandlerRegistry {
    var logger: Any? = null

    constructor(value: Any?) {
        logger = value
    }

    constructor(resources: Resources) {
        logger = resources
    }

    /**
     * Kind 19 stores the lookup for TorchFlashRequiredFor3aUpdateQuirk; every other kind stores
     * the lookup for CaptureSessionOnClosedNotCalledQuirk.
     */
    constructor(quirks: QuirkSet, kind: Int) {
        when (kind) {
            19 -> logger = quirks.get(TorchFlashRequiredFor3aUpdateQuirk::class.java)
            else -> logger = quirks.get(CaptureSessionOnClosedNotCalledQuirk::class.java)
        }
    }

    /**
     * Kind 15 yields an ItemVector over a 16-slot null array, 16 yields an empty LinkedHashSet,
     * and any other value yields a PoolDelegate on TaskScheduler.DEFAULT.
     */
    constructor(kind: Int) {
        when (kind) {
            15 -> logger = ItemVector(arrayOfNulls<LayoutItem>(16))
            16 -> logger = LinkedHashSet<Any?>()
            else -> logger = PoolDelegate(TaskScheduler.DEFAULT)
        }
    }

    /**
     * Leaves logger null, so the nullable casts in createAdapter and logEvent take their null
     * paths.
     */
    constructor()

    override fun setLogger(reporter: CrashReporter) {
        logger = reporter
        Log.isLoggable("FirebaseCrashlytics", 3)
    }

    override fun setCodecParameters(bundle: Bundle) {
        (logger as MediaCodec).setParameters(bundle)
    }

    override fun reset() {}

    /**
     * Passes offset 0 to the codec, with the buffer's encryption layout taken from the CryptoInfo
     * in data.
     */
    override fun queueSecureInput(index: Int, data: CryptoData, timeUs: Long, flags: Int) {
        val cryptoInfo: MediaCodec.CryptoInfo = data.cryptoInfo
        (logger as MediaCodec).queueSecureInputBuffer(index, 0, cryptoInfo, timeUs, flags)
    }

    fun getLanguageLabel(format: TrackFormat): String {
        val language = format.language
        val empty = TextUtils.isEmpty(language)
        var displayName: String
        // An empty tag or the undetermined tag "und" produces no language name, so the label falls
        // back to the role flags and then to format.label.
        if (!empty && "und" != language) {
            val locale = Locale.forLanguageTag(language)
            val displayLocale = Locale.getDefault(Locale.Category.DISPLAY)
            displayName = locale.getDisplayName(displayLocale)
            if (!TextUtils.isEmpty(displayName)) {
                // Capitalize the first code point of the language name.
                try {
                    // Takes the offset of the second code point, so a leading surrogate pair is
                    // uppercased whole; for example, "español" gives offset 1 and becomes
                    // "Español". An IndexOutOfBoundsException is swallowed and leaves the name
                    // unchanged.
                    val offset = displayName.offsetByCodePoints(0, 1)
                    displayName = displayName.substring(0, offset).uppercase(displayLocale) +
                        displayName.substring(offset)
                } catch (e: IndexOutOfBoundsException) {
                }
            } else {
                displayName = ""
            }
        } else {
            displayName = ""
        }
        // The language name comes first and the role flags second; only when both are empty does
        // format.label, or "", become the result.
        var label = joinNonEmpty(displayName, getRoleFlagsLabel(format))
        if (TextUtils.isEmpty(label)) {
            val formatLabel = format.label
            label = if (!TextUtils.isEmpty(formatLabel)) formatLabel else ""
        }
        return label
    }

    override fun logEvent(bundle: Bundle, name: String) {
        // A null reporter makes the call a no-op.
        val reporter = logger as CrashReporter?
        if (reporter != null) {
            try {
                // The payload is the JSON from bundleToJson behind a literal "$A$:" prefix; a
                // JSONException drops the event silently.
                val message = "\$A\$:" + bundleToJson(bundle, name)
                val core = reporter.core
                // The timestamp is relative, in milliseconds since the core's startTime, and a
                // task on the disk-write worker does the write rather than the calling thread.
                val elapsed = System.currentTimeMillis() - core.startTime
                core.workers.diskWrite.submit(LogWriteTask(core, elapsed, message, 1))
            } catch (e: JSONException) {
            }
        }
    }

    override fun flush() {}

    override fun queueInput(index: Int, size: Int, timeUs: Long, flags: Int) {
        (logger as MediaCodec).queueInputBuffer(index, 0, size, timeUs, flags)
    }

    @Throws(IOException::class)
    override fun createAdapter(configuration: CodecConfiguration): CodecAdapter {
        // Below API 31, only Amazon TV devices use the asynchronous adapter.
        if (Build.VERSION.SDK_INT < 31) {
            val context = logger as Context?
            if (context == null || !context.packageManager.hasSystemFeature("com.amazon.hardware.tv_screen")) {
                return SyncAdapterFactory(5).createAdapter(configuration)
            }
        }
        // The track type from the sample MIME type feeds both CodecThreadProvider instances,
        // indices 0 and 1, that the asynchronous factory is built from.
        val trackType = MimeTypeUtil.getTrackType((configuration.format as TrackFormat).sampleMimeType)
        DebugLog.log("Creating an asynchronous MediaCodec adapter for track type " + MediaUtil.trackTypeName(trackType))
        val factory = K1_2(CodecThreadProvider(trackType, 0), CodecThreadProvider(trackType, 1))
        factory.e = true
        return factory.h(configuration)
    }

    fun getRoleFlagsLabel(format: TrackFormat): String {
        val resources = logger as Resources
        // Each set bit appends its string resource in a fixed order: 2, then 4, then 8, then
        // either bit of 0x440. For example, roleFlags 6 yields the bit-2 and bit-4 strings joined.
        var label = if ((format.roleFlags and 2) != 0) resources.getString(2131820650) else ""
        val roleFlags = format.roleFlags
        if ((roleFlags and 4) != 0) {
            label = joinNonEmpty(label, resources.getString(2131820653))
        }
        if ((roleFlags and 8) != 0) {
            label = joinNonEmpty(label, resources.getString(2131820652))
        }
        if ((roleFlags and 0x440) != 0) {
            return joinNonEmpty(label, resources.getString(2131820651))
        }
        return label
    }

    fun getTrackLabel(format: TrackFormat): String {
        var trackType = MimeTypeUtil.getTrackType(format.sampleMimeType)
        val channelCount = format.channelCount
        val height = format.height
        val width = format.width
        // Infer the track type from the codecs and dimensions when the MIME type is unknown.
        if (trackType == -1) {
            val codecs = format.codecs
            if (MimeTypeUtil.getVideoMimeType(codecs) != null) {
                trackType = 2
            } else if (MimeTypeUtil.getAudioMimeType(codecs) != null) {
                trackType = 1
            } else if (width == -1 && height == -1) {
                trackType = if (channelCount == -1 && format.sampleRate == -1) -1 else 1
            } else {
                trackType = 2
            }
        }
        val resources = logger as Resources
        val bitrate = format.bitrate
        var label: String
        // Type 2 joins the role flags, a width-by-height string and the bitrate divided by
        // 1,000,000; for example, bitrate 2500000 is formatted as 2.5f.
        if (trackType == 2) {
            label = joinNonEmpty(
                getRoleFlagsLabel(format),
                if (width != -1 && height != -1) resources.getString(2131820649, width, height) else "",
                if (bitrate != -1) resources.getString(2131820647, bitrate / 1000000.0f) else ""
            )
        } else if (trackType == 1) {
            // A channel count of -1 or 0 contributes nothing. Counts 6 and 7 share one string, and
            // counts such as 3 to 5 or above 8 use the generic one.
            val channelLabel = if (channelCount != -1 && channelCount >= 1) {
                when (channelCount) {
                    1 -> resources.getString(2131820648)
                    2 -> resources.getString(2131820657)
                    6, 7 -> resources.getString(2131820659)
                    8 -> resources.getString(2131820660)
                    else -> resources.getString(2131820658)
                }
            } else {
                ""
            }
            val languageLabel = getLanguageLabel(format)
            label = joinNonEmpty(
                languageLabel,
                channelLabel,
                if (bitrate != -1) resources.getString(2131820647, bitrate / 1000000.0f) else ""
            )
        } else {
            // Track types other than 1 and 2, including -1, are labelled by language alone.
            label = getLanguageLabel(format)
        }
        if (label.isNotEmpty()) {
            return label
        }
        // When everything else is empty, a non-blank raw language tag is formatted into a resource
        // string; otherwise a fixed fallback resource is returned.
        val language = format.language
        if (language != null && language.trim().isNotEmpty()) {
            return resources.getString(2131820662, language)
        }
        return resources.getString(2131820661)
    }

    fun joinNonEmpty(vararg parts: String): String {
        var result = ""
        for (part in parts) {
            if (part.isNotEmpty()) {
                // Folds from the left: parts "A", "", "B" give the format resource applied to
                // ("A", "B"). A single non-empty part is returned unchanged, and all-empty input
                // returns "".
                result = if (TextUtils.isEmpty(result)) part else (logger as Resources).getString(2131820646, result, part)
            }
        }
        return result
    }

    fun buildSampleQueues(index: Int): ArrayList<Any?> {
        val list = ArrayList<Any?>()
        val host = logger as PrefetchHost
        val scope = ScopeStack.current()
        // The current scope and its observer are captured before entering, so the finally block
        // can restore them even if scheduling throws.
        val observer = scope?.readObserver()
        val entered = ScopeStack.enter(scope)
        try {
            // A fixed provider takes precedence over the lazily created one; a null provider
            // leaves the returned list empty.
            val provider = if (host.hasFixedProvider) host.fixedProvider else host.lazyProvider.value as ItemProvider?
            if (provider != null) {
                // One counter object, with d set to 1, is shared by every PrefetchCallback created
                // for this line.
                val counter = kotlin.jvm.internal.E_2(0)
                counter.d = 1
                // Each item pairs an item index with packed constraints; one scheduled prefetch
                // result per item is collected, in list order.
                val items = provider.itemsForLine.invoke(index) as List<*>
                val size = items.size
                for (i in 0 until size) {
                    val pair = items[i] as Pair<*, *>
                    val prefetcher = host.prefetcher
                    val itemIndex = (pair.first as Number).toInt()
                    val constraints = (pair.second as PackedConstraints).value
                    list.add(
                        prefetcher.schedule(
                            itemIndex,
                            constraints,
                            false,
                            PrefetchCallback(null, counter, items, index, provider)
                        )
                    )
                }
            }
        } finally {
            ScopeStack.restore(scope, entered, observer)
        }
        return list
    }

    override fun onFailure(th: Throwable) {
        val session = logger as SessionController
        // Runs under session.lock so that stopping the opener and checking the state cannot
        // interleave with other code holding that lock.
        synchronized(session.lock) {
            session.sessionOpener.stop()
            val state = SessionStates.ordinal(session.state)
            // Only state ordinals 4, 5 or 6 close the session, and a CancellationException never
            // does; any other failure only stops the opener.
            if ((state == 4 || state == 5 || state == 6) && th !is CancellationException) {
                Logs.isLoggable(5, "CaptureSession")
                session.closeSession()
            }
        }
    }

    override fun onSuccess(result: Any?) {}

    override fun shutdown() {}

    override fun start() {}

    companion object {
        @JvmStatic
        @Throws(JSONException::class)
        fun bundleToJson(bundle: Bundle, name: String): String {
            // Builds {"name": name, "parameters": {...}} with one entry per bundle key; a
            // JSONException from put propagates to the caller.
            val event = JSONObject()
            val parameters = JSONObject()
            for (key in bundle.keySet()) {
                parameters.put(key, bundle.get(key))
            }
            event.put("name", name)
            event.put("parameters", parameters)
            return event.toString()
        }
    }
}
