/*
 * Runs one of many small deferred actions from a single Runnable, chosen by the integer kind. The
 * three untyped slots payload, target and value carry that action's arguments, and each branch
 * casts them to the types it expects. The task keeps no state of its own. It only changes or calls
 * into the objects passed to it, on whatever thread runs it. A slot that does not match its
 * branch's cast fails with ClassCastException only when run() executes, not when the task is
 * built.
 */
package app.tasks

import adapters.CallHolder
import adapters.ResultCallback
import adapters.SourceCallback
import adapters.SurfaceRouter

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.view.ActionMode
import android.view.View
import android.view.ViewGroup

import androidx.camera.video.internal.compat.quirk.MediaCodecDefaultDataSpaceQuirk
import androidx.camera.video.internal.compat.quirk.StopCodecAfterSurfaceRemovalCrashMediaServerQuirk
import androidx.lifecycle.Observer

import audio.AudioCaptureSource
import audio.AudioStreamWrapper
import audio.RecordingCallback
import builders.SettingsBuilder
import callbacks.SessionCallback
import camera.CameraDetails
import camera.CameraError
import camera.DynamicRangeSpec
import camera.SurfaceRequestInfo
import checks.Checks
import codec.CallbackRunnable
import codec.CodecEncoder
import codec.DataSpace
import codec.EncodeError
import codec.EncoderCallbackDispatcher
import codec.EncoderCallbackRelay
import codec.ObservableValue
import codec.SurfaceInput
import codec.VideoEncoderSettings

import com.appsflyer.internal.AFa1ySDK
import com.appsflyer.internal.AFd1wSDK
import com.appsflyer.internal.AFi1aSDK
import com.appsflyer.internal.AFj1sSDK
import com.google.android.gms.internal.measurement.E1_2
import com.google.android.gms.internal.measurement.G1
import com.google.android.gms.internal.measurement.h2_2

import completion.TaskResultSource
import concurrent.AsyncResult
import effects.EffectSurfaceNode
import emoji.EmojiLoaderFactory
import emoji.FontMetadataLoader
import emoji.LoadCallback
import emoji.MetadataLoader
import executors.SerialExecutor
import firebase.FirebaseAppHandle
import futures.FailedFuture
import futures.FutureUtils
import http.HttpCall
import http.HttpCallback
import http.HttpResponse

import io.flutter.plugins.firebase.analytics.FlutterFirebaseAnalyticsPlugin
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin
import io.flutter.plugins.firebase.crashlytics.FlutterFirebaseCrashlyticsPlugin
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingPlugin

import logging.Logger
import profiles.DefaultConfigSupplier
import profiles.EncoderProfileResolver
import quirks.DeviceQuirkList
import recorder.AudioStreamCallback
import recorder.MediaSettings
import recorder.RecorderSurfaceHandler
import recorder.SessionFutureResolver
import recorder.SurfaceListener
import recorder.VideoRecorder
import resolvers.ConfigureResolver
import runnables.KindRunnable
import states.StateOrdinals
import suppliers.ConfigSupplier
import text.StateNames
import video.EncoderSession
import video.EncoderSurfaceNode
import video.SurfaceEdge

import java.io.IOException
import java.util.Objects
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The meaning of payload, target and value depends entirely on kind, so callers must fill the
 * slots in the order the matching branch reads them.
 */
class DispatchTask(
    @JvmField val kind: Int, @JvmField val payload: Any?, @JvmField val target: Any?, @JvmField val value: Any?
) : Runnable {

    /**
     * Fixes kind to 4, so the node becomes payload, the range target and the completer value,
     * which is the layout the kind-4 branch casts back.
     */
    constructor(node: EncoderSurfaceNode?, dynamicRange: DynamicRangeSpec?, completer: ResultCompleter?) :
        this(4, node, dynamicRange, completer)

    /**
     * Same layout as the kind-4 constructor, but with kind 9 so the EffectSurfaceNode branch
     * handles it.
     */
    constructor(node: EffectSurfaceNode?, dynamicRange: DynamicRangeSpec?, completer: ResultCompleter?) :
        this(9, node, dynamicRange, completer)

    // The int argument is accepted but not stored.
    constructor(relay: EncoderCallbackRelay?, code: Int, message: String?, cause: Throwable?) :
        this(22, relay, message, cause)

    /**
     * Any kind with no branch of its own, including negative values and anything above 28, falls
     * through to the final messaging-plugin branch.
     */
    override fun run() {
        when (kind) {
            0 -> {
                val error = payload as CameraError?
                val delivery = target as ResultDelivery
                // A non-null error takes priority. The list in value is passed to onSuccess only
                // when there is no error, and it may itself be null.
                if (error != null) delivery.callback.onError(error) else delivery.callback.onSuccess(value as List<*>?)
            }
            1 -> {
                val cameraInfos = payload as ArrayList<*>
                val observer = target as Observer<Any?>?
                val cameraId = value as String?
                try {
                    // Uses the first entry whose camera id equals value. If no entry matches,
                    // nothing is removed, and an IllegalArgumentException from the lookup or
                    // removal ends the task without a report.
                    val match = cameraInfos
                        .firstOrNull { (it as CameraEntry).getCameraId() == cameraId } as CameraDetails?
                    match?.getStateData()?.removeObserver(observer)
                } catch (e: IllegalArgumentException) {
                }
            }
            2 -> {
                val toolbar = payload as FloatingToolbar
                // The menu spec in target is wrapped in a new callback for each request. Only a
                // floating-type action mode is requested.
                val mode = toolbar.view.startActionMode(
                    FloatingActionModeCallback(target as ToolbarMenuSpec?), ActionMode.TYPE_FLOATING
                )
                // startActionMode returns null when no action mode was started, and in that case
                // the toolbar session in value is closed right away.
                if (mode == null) {
                    (value as ToolbarSession).close()
                }
            }
            3 -> {
                val factory = payload as EmojiLoaderFactory
                val listener = target as E1_2
                val threadPool = value as ThreadPoolExecutor
                try {
                    factory.run {
                        // If no provider is found, a RuntimeException is thrown. The catch below
                        // turns it into a listener error, just like any failure during loading.
                        val provider = com.google.android.gms.internal.auth.X_2.e(context)
                            ?: throw RuntimeException(
                                "EmojiCompat font provider not available on this device."
                            )
                        val loader = provider.loader as FontMetadataLoader
                        // The pool is assigned while holding loader.lock, before load() is called,
                        // so the loader has its executor before any loading work starts.
                        synchronized(loader.lock) { loader.executor = threadPool }
                        (provider.loader as MetadataLoader).load(LoadCallback(listener, threadPool))
                    }
                } catch (th: Throwable) {
                    // On any throwable, the listener is told and the pool is shut down, so it
                    // takes no further tasks.
                    listener.l(th)
                    threadPool.shutdown()
                }
            }
            4 -> {
                val dynamicRange = target as DynamicRangeSpec?
                val completer = value as ResultCompleter
                (payload as EncoderSurfaceNode).run {
                    try {
                        // Success completes the completer with null. A RuntimeException from
                        // configure goes into the completer instead of reaching the executor, but
                        // Errors still propagate.
                        processor.configure(dynamicRange)
                        completer.set(null)
                    } catch (e: RuntimeException) {
                        completer.setException(e)
                    }
                }
            }
            5 -> {
                // isActive is read when the task runs, not when it was posted, so the node's state
                // at execution decides whether target or value runs.
                if ((payload as EncoderSurfaceNode).isActive) {
                    (target as Runnable).run()
                } else {
                    (value as Runnable).run()
                }
            }
            6 -> {
                (payload as SurfaceRouter).bindEntry(target as SurfaceEdge?, value as Map.Entry<*, *>?)
            }
            7 -> {
                // Cancellation is checked at delivery time. A call canceled after its response
                // arrived still reports an IOException("Canceled"), and the response is dropped.
                val call = (payload as CallHolder).call as HttpCall
                val canceled = call.exchange.isCanceled()
                val callback = target as HttpCallback
                if (canceled) {
                    callback.onFailure(call, IOException("Canceled"))
                } else {
                    callback.onResponse(call, value as HttpResponse?)
                }
            }
            8 -> {
                val call = (payload as CallHolder).call as HttpCall
                // The cause is passed on as it is and may be null.
                val cause = value as Throwable?
                (target as HttpCallback).onFailure(call, cause)
            }
            9 -> {
                val dynamicRange = target as DynamicRangeSpec?
                val completer = value as ResultCompleter
                (payload as EffectSurfaceNode).run {
                    try {
                        // Mirrors the kind-4 branch for an effect node: success completes with
                        // null, and a RuntimeException fails the completer.
                        processor.configure(dynamicRange)
                        completer.set(null)
                    } catch (e: RuntimeException) {
                        completer.setException(e)
                    }
                }
            }
            10 -> {
                // Same choice as kind 5, made on the effect node's isActive at run time.
                if ((payload as EffectSurfaceNode).isActive) {
                    (target as Runnable).run()
                } else {
                    (value as Runnable).run()
                }
            }
            11 -> {
                val handler = payload as RecorderSurfaceHandler
                val request = target as SurfaceRequestInfo
                val timebase = value as InputTimebase?
                if (!request.isCompleted()) {
                    val currentSession = handler.recorder.encoderSession
                    // Ordinals 0, 2 and 4 go on to build a new session. Ordinals 1 and 3 keep the
                    // current session only if it already holds this same request and no recording
                    // is pending. Any other ordinal throws. For example, ordinal 3 with the same
                    // request but a pending recording still builds a new session.
                    when (StateOrdinals.ordinalOf(currentSession.state)) {
                        0, 2, 4 -> {}
                        1, 3 -> if ((currentSession.surfaceRequest as SurfaceRequestInfo?) === request &&
                            !handler.recorder.hasPendingRecording()
                        ) {
                            request.isCompleted()
                            Objects.toString(handler.recorder.encoderSession)
                            Logger.log(5, "Recorder")
                            return
                        }
                        else -> throw IllegalStateException(
                            "State " + StateNames.nameOf(currentSession.state) + " is not handled"
                        )
                    }

                    val recorder = handler.recorder
                    // Each pass through here creates a fresh session, which is built from the
                    // recorder's encoder factory and two executors.
                    val session = EncoderSession(recorder.encoderFactory, recorder.executor, recorder.ioExecutor)
                    val mediaSettings = VideoRecorder.currentValue(handler.recorder.mediaSpecHolder) as MediaSettings
                    val dynamicRange = request.dynamicRange
                    val match = EncoderProfileResolver.resolve(dynamicRange, mediaSettings, handler.recorder.encoderProfiles)
                    val videoSettings = mediaSettings.videoSettings
                    val resolution = request.resolution
                    val frameRate = request.frameRate
                    val profile = match.profile
                    // A resolved profile selects ConfigSupplier, and a null profile selects
                    // DefaultConfigSupplier. Either one produces the VideoEncoderSettings through
                    // get().
                    var settings = (if (profile != null) ConfigSupplier(
                        match.mimeType, timebase, videoSettings, resolution, profile, dynamicRange, frameRate, 3
                    )
                    else DefaultConfigSupplier(
                        match.mimeType, timebase, videoSettings, resolution, dynamicRange, frameRate
                    )).get() as VideoEncoderSettings

                    val workaroundEnabled = handler.recorder.applyDataSpaceWorkaround
                    // Settings are rebuilt only when all three conditions hold: the data space is
                    // UNSPECIFIED, the recorder flag is on, and the quirk is present. The builder
                    // copies every field, and then the dataSpace copy is overwritten with
                    // STANDARD. In every other case the settings stay as they are.
                    if (settings.dataSpace === DataSpace.UNSPECIFIED) {
                        val quirk = DeviceQuirkList.quirks.get(MediaCodecDefaultDataSpaceQuirk::class.java)
                            as MediaCodecDefaultDataSpaceQuirk?
                        if (workaroundEnabled && quirk != null) {
                            val fallback = DataSpace.STANDARD
                            val builder = SettingsBuilder(1)
                            builder.mimeType = settings.mimeType
                            builder.profile = settings.profile
                            builder.inputTimebase = settings.inputTimebase
                            builder.resolution = settings.resolution
                            builder.colorFormat = settings.colorFormat
                            builder.dataSpace = settings.dataSpace
                            builder.frameRate = settings.frameRate
                            builder.captureFrameRate = settings.captureFrameRate
                            builder.iFrameInterval = settings.iFrameInterval
                            builder.bitrate = settings.bitrate
                            builder.dataSpace = fallback
                            settings = builder.build()
                        }
                    }
                    // The recorder stores the final settings, including any data-space
                    // substitution, before configuration starts.
                    handler.recorder.videoEncoderSettings = settings

                    val configured: AsyncResult
                    // configure is only valid for a session at ordinal 0. Otherwise the result is
                    // an already-failed future carrying the IllegalStateException, and the session
                    // is left as it was.
                    if (StateOrdinals.ordinalOf(session.state) != 0) {
                        val error = IllegalStateException(
                            "configure() shouldn't be called in " + StateNames.nameOf(session.state)
                        )
                        configured = FailedFuture(error, 1)
                    } else {
                        // The state changes to 2 before the futures are built. Both lifecycle
                        // futures are created from resolvers of the same session, using indexes 0
                        // and 1.
                        session.state = 2
                        session.surfaceRequest = request
                        session.toString()
                        Logger.log(3, "VideoEncoderSession")
                        session.readyFuture = h2_2.m(SessionFutureResolver(session, 0))
                        session.releasedFuture = h2_2.m(SessionFutureResolver(session, 1))
                        val setup = h2_2.m(ConfigureResolver(3, session, request, settings))
                        // The setup callback runs on the session's own serial executor, and
                        // configured wraps the same setup future.
                        FutureUtils.addCallback(setup, SessionCallback(session, 21), session.executor as SerialExecutor)
                        configured = FutureUtils.nonCancelling(setup)
                    }

                    val owner = handler.recorder
                    // The recorder switches to the new session before the result callback is
                    // registered. That callback runs on the recorder's executor and also receives
                    // the flag false.
                    owner.encoderSession = session
                    FutureUtils.addCallback(configured, ResultCallback(18, handler, session, false), owner.executor)
                    return
                }
                // This is reached only when the request was already completed on entry. It logs at
                // level 5 and changes nothing.
                request.isCompleted()
                Objects.toString(handler.recorder.encoderSession)
                Logger.log(5, "Recorder")
            }
            12 -> {
                // This check runs first, so if it throws, the flag and both listener collections
                // stay as they were.
                Checks.checkState("Surface update cancellation should only occur on main thread.", G1.f0())
                (payload as AtomicBoolean).set(true)
                val listener = value as SurfaceListener?
                val registry: SurfaceRegistry = target as SurfaceRegistryImpl
                (registry.surfaces.listeners as ArrayList<Any?>).remove(listener)
                registry.pendingListeners.remove(listener)
            }

            13 -> {
                (payload as ViewGroup).run {
                    val effect = value as androidx.fragment.app.e_2
                    // endViewTransition is called on the container before the effect call below,
                    // so the view's pending transition ends first.
                    endViewTransition(target as View?)
                    effect.c.a.c(effect)
                }
            }

            14 -> {
                val effect = value as androidx.fragment.app.l_2
                val inFragment = (payload as androidx.fragment.app.E0_2).c
                val outFragment = (target as androidx.fragment.app.E0_2).c
                val isPop = effect.o
                // When effect.o is true, the fragment taken from target is queried. Otherwise the
                // fragment from payload is.
                if (isPop) {
                    outFragment.getEnterTransitionCallback()
                } else {
                    inFragment.getEnterTransitionCallback()
                }
            }

            15 -> {
                // The slot order is reversed here: the Rect comes from value and the view from
                // target.
                androidx.fragment.app.z0_2.g(
                    value as Rect, target as View?
                )
            }

            16 -> {
                (payload as AudioCaptureSource).run {
                    // The callback and executor are stored only at ordinal 0. Ordinals 1 and 2
                    // throw an AssertionError. Any other ordinal returns without storing anything
                    // and without an error.
                    val index = StateOrdinals.ordinalOf(state)
                    if (index != 0) {
                        if (index == 1 || index == 2) {
                            throw AssertionError(
                                "The audio recording callback must be registered before the audio source is started."
                            )
                        }
                    } else {
                        callbackExecutor = target as SerialExecutor?
                        callback = value as SourceCallback?
                    }
                }
            }

            17 -> {
                (payload as AudioStreamWrapper).stream.run {
                    val streamCallback = target as AudioStreamCallback?
                    val executor = value as SerialExecutor?
                    Checks.checkState("AudioStream can not be started when setCallback.", !started.get())
                    checkNotReleased()
                    callback = streamCallback
                    callbackExecutor = executor
                    val previous = recordingCallback
                    // Only the existing recording callback is unregistered here, and it is not
                    // cleared. The null check below therefore reuses that same instance and
                    // registers it again with the new executor.
                    if (previous != null) {
                        audioRecord.unregisterAudioRecordingCallback(previous)
                    }
                    if (recordingCallback == null) {
                        recordingCallback = RecordingCallback(this)
                    }
                    // A RecordingCallback is created only the first time. Every later call
                    // re-registers the existing one.
                    audioRecord.registerAudioRecordingCallback(executor, recordingCallback)
                }
            }
            18 -> {
                // Forwards all three slots, in order, to a static helper on the payload's class.
                AFa1ySDK.h(payload as AFa1ySDK?, target as Context?, value as Intent?)
            }
            19 -> {
                // Forwards the payload, a throwable and a string to a static helper, in slot
                // order.
                AFd1wSDK.d(payload as AFd1wSDK?, target as Throwable?, value as String?)
            }
            20 -> {
                // Forwards all three slots unchanged to a static helper.
                AFj1sSDK.d(payload as AFj1sSDK?, target as AFi1aSDK?, value as Runnable?)
            }
            21 -> {
                val intent = target as Intent?
                val completion = value as TaskResultSource
                (payload as com.google.firebase.messaging.g_2).run {
                    try {
                        handleIntent(intent)
                    } finally {
                        // The result is set in finally, so the waiting task completes even when
                        // handleIntent throws. That exception still reaches the executor.
                        completion.setResult(null)
                    }
                }
            }
            22 -> {
                // The int code given to the relay constructor is not kept. The error is built only
                // from the message and the cause.
                val error = EncodeError(target as String?, value as Throwable?)
                (payload as EncoderCallbackRelay).onEncodeError(error)
            }
            23 -> {
                (payload as CodecEncoder).run {
                    val list = target as ArrayList<*>
                    val runnable = value as Runnable
                    // Stopping or flushing happens only when state is not 8, but the runnable and
                    // the restart logic below run in either case.
                    if (state != 8) {
                        if (list.isNotEmpty()) {
                            Logger.log(3, tag)
                        }
                        // A surface input that is not yet released, on a device without the crash
                        // quirk, is stopped or flushed depending on useStopInsteadOfFlush. Both of
                        // those paths set skipReset. The plain stop in the else path leaves
                        // skipReset as it was.
                        if (input is SurfaceInput && !inputReleased &&
                            DeviceQuirkList.quirks.get(StopCodecAfterSurfaceRemovalCrashMediaServerQuirk::class.java) == null
                        ) {
                            if (useStopInsteadOfFlush) {
                                Logger.log(3, tag)
                                codec.stop()
                                // skipReset is only ever set to true in this branch and is never
                                // cleared here, so a true value from an earlier pass still skips
                                // reset() below.
                                skipReset = true
                            } else {
                                Logger.log(3, tag)
                                codec.flush()
                                skipReset = true
                            }
                        } else {
                            Logger.log(3, tag)
                            codec.stop()
                        }
                    }

                    runnable.run()
                    // The state is read once after the runnable and used for every check below.
                    val stateAfter = state
                    // A state of 7 after the runnable means release only. No reset or restart
                    // happens in that case.
                    if (stateAfter == 7) {
                        releaseInternal()
                    } else {
                        if (!skipReset) {
                            reset()
                        }
                        setState(1)
                        // For example, if the state after the runnable is 6 and skipReset is set,
                        // there is no reset. The state becomes 1, then start() runs and pause()
                        // follows. With a state of 5, only start() runs.
                        if (stateAfter == 5 || stateAfter == 6) {
                            start()
                            if (stateAfter == 6) {
                                pause()
                            }
                        }
                    }
                }
            }
            24 -> {
                (payload as ObservableValue).run {
                    val observer = target as StateObserver
                    val executor = value as Executor
                    // The observer is registered before the current value is read, so the first
                    // notification it gets carries at least the value current at registration.
                    observers.put(observer, executor)
                    val current = currentValue
                    // The initial value is delivered through the observer's own executor, as a
                    // kind-29 task, not on the calling thread.
                    executor.execute(KindRunnable(29, observer, current))
                }
            }
            25 -> {
                val executor = target as Executor
                val relay = value as EncoderCallbackRelay?
                with((payload as EncoderCallbackDispatcher).encoder) {
                    // A state of 8 skips the callback entirely.
                    if (state != 8) {
                        try {
                            // A null relay throws NullPointerException, which the catch below does
                            // not handle. Only a rejected execution is logged and swallowed.
                            Objects.requireNonNull(relay)
                            executor.execute(CallbackRunnable(relay, 1))
                        } catch (e: RejectedExecutionException) {
                            Logger.logError(tag)
                        }
                    }
                }
            }
            26 -> {
                // Forwards the plugin, a string and the completion source in slot order.
                FlutterFirebaseAnalyticsPlugin.d(
                    payload as FlutterFirebaseAnalyticsPlugin?, target as String?, value as TaskResultSource?
                )
            }
            27 -> {
                // Forwards the plugin, an app handle and the completion source in slot order.
                FlutterFirebaseCorePlugin.n(
                    payload as FlutterFirebaseCorePlugin?, target as FirebaseAppHandle?, value as TaskResultSource?
                )
            }
            28 -> {
                // The slot order differs from kind 27: the completion source is in target and the
                // app handle is in value.
                FlutterFirebaseCrashlyticsPlugin.e(
                    payload as FlutterFirebaseCrashlyticsPlugin?,
                    target as TaskResultSource?,
                    value as FirebaseAppHandle?
                )
            }
            else -> {
                // This is the default branch, reached by every kind not listed above, with the map
                // in target and the completion source in value.
                FlutterFirebaseMessagingPlugin.p(
                    payload as FlutterFirebaseMessagingPlugin?, target as Map<String, Any?>?,
                    value as TaskResultSource?
                )
            }
        }
    }
}
