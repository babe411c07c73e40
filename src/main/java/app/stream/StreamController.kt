/*
 * Runs a video stream from whichever device the active-device stream selects. The constructor
 * starts collecting that stream, and each change goes through StreamActionHandler, which resets
 * the session and then calls startPipeline. startPipeline builds a SessionManager with listeners
 * and a layered video config, then sends ConnectEvent. Frames are emitted on events, and state
 * moves from STOPPED through STARTING to STREAMING. capturePhoto suspends until PhotoListener
 * resumes it, while stop cancels collection, resets the session and ends in CLOSED.
 */
package app.stream

import app.events.CapturePhotoEvent
import app.events.ConnectEvent
import app.events.PauseEvent
import app.events.StopEvent
import analytics.events.Analytics
import android.content.Context
import app.callback.CompletionCallback
import com.facebook.wearable.mediastream.sessionx.data.models.VideoConfig
import core.CaptureResult
import device.DeviceIdentifier
import core.SdkErrorCode
import core.SdkException
import core.StreamingException
import devicestream.ActiveDeviceStream
import events.SessionEvent
import format.VideoFormat
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import model.VideoFrame
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import limits.StreamLimits
import link.DeviceSession
import model.CaptureInProgressError
import model.NotStartedError
import model.NotStreamingError
import model.StreamConfiguration
import model.VideoQuality
import stream.StreamState
import app.session.SessionManager
import app.session.SessionTeardownCallback
import requests.PendingRequest
import sdk.SdkRegistry
import session.EventRecord

class StreamController(
    private val context: Context,
    private val activeDeviceStream: ActiveDeviceStream,
    private val streamConfiguration: StreamConfiguration
) {
    internal var activeDevice: DeviceIdentifier? = null
    internal var streamSession: DeviceSession? = null
    private var streamPipeline: SessionManager? = null
    private var streamScope: CoroutineScope? = null
    /**
     * Set at construction and cleared by stop, so events reported after stop carry a null
     * sessionId.
     */
    private var sessionId: String? = UUID.randomUUID().toString()
    /**
     * Construction fails with NOT_INITIALIZED when either the registry's components or its
     * deviceManager is null.
     */
    internal val deviceManager = SdkRegistry.components?.deviceManager
        ?: throw SdkException(SdkErrorCode.NOT_INITIALIZED)

    init {
        // The session manager has to be available as well
        SdkRegistry.components?.sessionManager ?: throw SdkException(SdkErrorCode.NOT_INITIALIZED)
    }

    /**
     * Holds the single outstanding capture. capturePhoto sets it and PhotoListener clears it.
     */
    private val pendingRequest = AtomicReference<PendingRequest?>(null)
    /**
     * Set true once a pipeline is connected, and false by resetSession or when the session reports
     * it stopped.
     */
    private val streaming = AtomicBoolean(false)
    /**
     * StreamActionHandler holds this lock while switching devices.
     */
    internal val lock = Any()

    private val state = MutableStateFlow(StreamState.STOPPED)
    val streamState = state.asStateFlow()
    /**
     * With one extra slot and DROP_OLDEST, tryEmit never suspends or fails. With no collector,
     * frames are simply lost.
     */
    private val eventSource = MutableSharedFlow<Any>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val events = eventSource.asSharedFlow()

    private val frameListener = FrameListener()
    private val statsListener = StatsListener()
    /**
     * Created on first use, then reused by every later pipeline.
     */
    private val photoListener = lazy { PhotoListener() }

    init {
        // Each active device that the stream source selects is handled by StreamActionHandler:
        // the old session is reset, and a session on the new device starts the pipeline.
        streamScope = CoroutineScope(SupervisorJob() + Dispatchers.Default).also { scope ->
            val handler = StreamActionHandler(0, this)
            scope.launch { activeDeviceStream.activeDevice().collect { handler.invoke(it, null) } }
        }
    }

    /** Frames go to [events]; a slow collector loses the oldest. */
    private inner class FrameListener : DataStreamListener() {
        override fun onFrame(frame: VideoFrame) {
            eventSource.tryEmit(frame)
        }
    }

    /** The stream is STREAMING once the session's camera runs. */
    private inner class StateListener : SessionStateListener() {
        override fun onStreamStarted() {
            // Moves only from STARTING, so a stream that was reset in the meantime is not marked
            // STREAMING.
            state.compareAndSet(StreamState.STARTING, StreamState.STREAMING)
        }
    }

    /** A photo answers the pending capture request. */
    private inner class PhotoListener : StateStreamListener() {
        override fun onPhoto(photo: ByteArray) {
            // getAndSet(null) resumes each request at most once. A photo arriving with no pending
            // request is dropped.
            pendingRequest.getAndSet(null)?.continuation?.resume(CaptureResult(Result.success(photo)))
        }
    }

    /** A session that stops marks the stream as no longer streaming. */
    private inner class ConnectionListener : PlaybackEventListener() {
        override fun onStreamStopped() {
            streaming.set(false)
        }
    }

    /** Counts the frames the session has sent. */
    private inner class StatsListener : EventStreamListener() {
        var frames = 0L
        override fun onStats(framesSent: Long) {
            frames = framesSent
        }
    }

    /**
     * Fails with NotStartedError when no pipeline exists, and with NotStreamingError unless the
     * state is STREAMING. Otherwise it returns the photo result.
     */
    suspend fun capturePhoto(): Result<Any?> {
        val p = streamPipeline
            ?: return Result.failure(StreamingException(NotStartedError, null))
        if (state.value != StreamState.STREAMING) {
            return Result.failure(StreamingException(NotStreamingError, null))
        }
        return suspendCoroutine<CaptureResult> { continuation ->
            val request = PendingRequest(continuation)
            // Only one request may be pending at a time
            while (true) {
                if (pendingRequest.compareAndSet(null, request)) {
                    p.handleEvent(CapturePhotoEvent)
                    break
                }
                // The slot emptied between the failed compareAndSet and this read, so the loop
                // tries again to claim it.
                if (pendingRequest.get() == null) {
                    continue
                }
                // Another capture already holds the slot, so this call resumes at once with
                // CaptureInProgressError.
                continuation.resume(
                    CaptureResult(Result.failure(StreamingException(CaptureInProgressError, null)))
                )
                break
            }
        }.result
    }

    /**
     * The finally block clears sessionId even if the reset throws, while the CLOSED state is set
     * only after a normal return. STOP_COMPLETED is reported after resetSession has cleared
     * activeDevice, so that event has no device name.
     */
    fun stop() {
        try {
            reportEvent(this, SessionEvent.STREAM_SESSION_STOP_STARTED)
            while (true) {
                val cur = state.value
                if (state.compareAndSet(cur, StreamState.STOPPED)) {
                    break
                }
            }
            // Cancelling the scope stops the device collection, so no further device change can
            // restart the pipeline after stop.
            streamScope?.cancel()
            streamScope = null
            resetSession()
            reportEvent(this, SessionEvent.STREAM_SESSION_STOP_COMPLETED)
        } finally {
            sessionId = null
        }
        while (true) {
            val cur = state.value
            if (state.compareAndSet(cur, StreamState.CLOSED)) {
                return
            }
        }
    }

    internal fun startPipeline() {
        val curr = state.value
        // Does nothing unless the state is STOPPED and a session exists.
        if (curr == StreamState.STOPPED) {
            val session = streamSession
            if (session != null) {
                while (true) {
                    val cur = state.value
                    if (state.compareAndSet(cur, StreamState.STARTING)) {
                        break
                    }
                }
                val pl = SessionManager(context, session)
                pl.addListener(frameListener)
                pl.addListener(photoListener.value)
                // State and connection listeners are new for each pipeline. Frame, stats and the
                // photo listener are shared across restarts.
                pl.addListener(StateListener())
                pl.addListener(ConnectionListener())
                pl.addListener(statsListener)
                // The pairs are passed to VideoFormat as width then height, so HIGH is 720 wide
                // and 1280 tall.
                val (w, h) = when (streamConfiguration.videoQuality) {
                    VideoQuality.HIGH -> Pair(720, 1280)
                    VideoQuality.MEDIUM -> Pair(504, 896)
                    VideoQuality.LOW -> Pair(360, 640)
                }
                val frameRates = VideoFormat.frameRates
                // Clamping keeps the target between the list's minimum and maximum. Because the
                // minimum always satisfies the test, first finds a match: the first listed rate
                // not above the target.
                val targetFps = streamConfiguration.frameRate.coerceIn(frameRates.min(), frameRates.max())
                val fps = frameRates.first { targetFps >= it }
                val videoFormat = VideoFormat(w, h, fps)
                val limitRates = StreamLimits.frameRates
                // The chosen rate is fitted in the same way into the StreamLimits rate list.
                val cappedFps = fps.coerceIn(limitRates.min(), limitRates.max())
                val streamFps = limitRates.first { cappedFps >= it }
                // Lower layers use the next smaller frame rate and resolution
                val lowFps = if (streamFps <= 15) {
                    streamFps
                } else {
                    // Takes the entry after streamFps, or the last entry if streamFps is last. If
                    // streamFps is not in the list, indexOf returns -1, so entry 0 is used.
                    frameRates[min(frameRates.indexOf(streamFps) + 1, frameRates.size - 1)]
                }
                val resolutions = StreamLimits.resolutions
                // Same next-entry rule for the lower layers' size. A size missing from the list
                // maps to entry 0, and the last entry maps to itself.
                val (lowW, lowH) = resolutions[
                    min(resolutions.indexOf(Pair(videoFormat.width, videoFormat.height)) + 1, resolutions.size - 1)
                ]
                // Three layers: the low size at lowFps and 250000, the low size at streamFps and
                // 500000, then the full size at streamFps. sdConfig differs only in using 240000
                // and 400000.
                val mainConfig = "0,$lowW,$lowH,$lowFps,250000,$lowW,$lowH,$streamFps,500000," +
                    "${videoFormat.width},${videoFormat.height},$streamFps"
                val sdConfig = "0,$lowW,$lowH,$lowFps,240000,$lowW,$lowH,$streamFps,400000," +
                    "${videoFormat.width},${videoFormat.height},$streamFps"
                pl.sessionConfigs.videoConfig = VideoConfig(mainConfig, sdConfig)
                // The config is set before ConnectEvent so the connection uses it.
                pl.handleEvent(ConnectEvent)
                streamPipeline = pl
                streaming.set(true)
            }
        }
    }

    /**
     * Safe to call with no pipeline. Each step is skipped or only clears fields, and the state
     * always ends as STOPPED.
     */
    internal fun resetSession() {
        // PauseEvent is handled before StopEvent, and the streaming flag drops between them.
        streamPipeline?.handleEvent(PauseEvent)
        streaming.set(false)
        streamPipeline?.handleEvent(StopEvent)
        val pl = streamPipeline
        if (pl != null) {
            val session = pl.session
            if (session != null) {
                val onComplete = SessionTeardownCallback(2, pl)
                // The session stops asynchronously, with SessionTeardownCallback bound to this
                // pipeline as its completion.
                session.stop(CompletionCallback(onComplete, 24))
            }
            // Cleared even when the pipeline has no session.
            pl.connecting.set(false)
        }
        streamPipeline = null
        activeDevice = null
        streamSession = null
        while (true) {
            val cur = state.value
            if (state.compareAndSet(cur, StreamState.STOPPED)) {
                return
            }
        }
    }

    companion object {
        /**
         * Tags the event with the current sessionId. The device name is null when there is no
         * active device or deviceManager has no info for it.
         */
        fun reportEvent(sc: StreamController, event: SessionEvent) {
            val ev = EventRecord(16, false)
            ev.eventType = event
            ev.sessionId = sc.sessionId
            val dev = sc.activeDevice
            val sname = dev?.let {
                sc.deviceManager
                    .getDeviceInfo(it)
                    ?.name
            }
            ev.deviceName = sname
            Analytics.trackEvent(ev)
        }
    }
}
