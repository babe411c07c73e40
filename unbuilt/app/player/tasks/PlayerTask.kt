/*
 * Runs one of many small jobs, chosen by kind, on target with payload, so one Runnable type can be
 * run on executors and threads. The jobs cover encoder callbacks, surface setup, player state
 * updates, network type detection, lock release, message delivery, view tagging and playback
 * metrics. Some kinds start further PlayerTask instances: kind 2 hands kind 3 to the listener's
 * executor, and kinds 15 and 17 start threads that run kinds 16 and 18. Casts are not checked
 * against kind, so the kind must match the target and payload types. Any kind without its own
 * branch is handled as a playback error report for a MetricsReporter.
 */
package app.player.tasks

import apps.AppHandle
import callbacks.ResultCallback
import checks.Checks
import completion.CompletionSource
import core.SerialExecutor
import core.SparseDispatcher
import enums.EnumOrdinals
import formats.StringFormat
import futures.TaskCompleter
import locks.LockReleaser
import logging.Logger
import metrics.MetricsReporter
import platform.DisplayInfoCallback
import platform.NetworkTypeObserver
import platform.PlaybackHandler
import platform.PlayerLog
import platform.StateUpdateTask
import playback.CameraController
import playback.MediaSourceHolder
import playback.MessageSender
import playback.PendingMessage
import playback.PlaybackInfo
import playback.PlaylistTimeline
import playback.StateTransform
import measurement.DispatchReceiver
import requests.ResultItem
import results.CallbackResult
import runnables.SessionTask
import runner.TaskRunner
import session.EncoderSession
import session.SessionSurfaceListener
import B3.MediaPeriodId
import shared.SurfaceSetupTask
import sparse.SparseArrayListener
import state.StateHolder
import status.ConnectionInfo
import status.Granted
import status.PermissionStatus
import timeline.Timeline
import timeline.TimelinePeriod
import updates.InfoUpdate
import video.VideoOutput
import views.ViewTagSetter
import app.core3.MultiKindHolder
import app.priroren.WearablesSession
import wifi.WifiLockManager

import android.content.Context
import android.content.IntentFilter
import android.media.MediaCodec
import android.media.MediaFormat
import android.media.metrics.NetworkEvent
import android.media.metrics.PlaybackErrorEvent
import android.media.metrics.TrackChangeEvent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.PowerManager
import android.telephony.TelephonyManager
import android.util.LongSparseArray
import android.view.Surface
import android.view.View

import androidx.media3.exoplayer.ExoPlaybackException

import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin
import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry
import io.intercom.android.sdk.overlay.OverlayPresenter

import java.util.Objects
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.Pair

/**
 * Runnable that performs one of several small tasks, chosen by [kind],
 * on [target] with [payload].
 */
class PlayerTask : Runnable {

    /**
     * Fixed at construction and read only by run to pick the branch.
     */
    val kind: Int
    val target: Any?
    val payload: Any?

    constructor(kind: Int, target: Any?, payload: Any?) {
        this.kind = kind
        this.target = target
        this.payload = payload
    }

    constructor(result: MethodChannel.Result, wearablesSession: WearablesSession, permissionStatus: PermissionStatus) {
        this.kind = 6
        this.target = result
        this.payload = permissionStatus
    }

    override fun run() {
        when (kind) {
            0 -> (target as ResultCallback).onResult(payload as CallbackResult)
            1 -> {
                val callback = target as EncoderCallback
                val encoder = callback.encoder
                // States 0, 7 and 8 ignore the error. States 1 to 6 report it with code 1 and the
                // exception's message. Any other ordinal throws.
                when (EnumOrdinals.ordinal(encoder.state)) {
                    0, 7, 8 -> {}
                    1, 2, 3, 4, 5, 6 -> {
                        val exception = payload as MediaCodec.CodecException
                        encoder.reportError(1, exception.message, exception)
                    }
                    else -> throw IllegalStateException(
                        "Unknown state: " + StringFormat.encoderState(
                            encoder.state
                        )
                    )
                }
            }
            2 -> {
                val callback = this.target as EncoderCallback
                val mediaFormat = payload as MediaFormat
                // Once the callback is stopped, a new format is only logged, never forwarded.
                if (callback.stopped) {
                    Logger.log(
                        5,
                        callback.encoder.tag
                    )
                } else {
                    when (EnumOrdinals.ordinal(callback.encoder.state)) {
                        0, 7, 8 -> {}
                        1, 2, 3, 4, 5, 6 -> {
                            val encoder = callback.encoder
                            // The time-lapse keys are set on the same MediaFormat that is
                            // forwarded below, and only when both the flag and canUseTimeLapse
                            // hold.
                            if (encoder.timeLapse) {
                                if (encoder.canUseTimeLapse()) {
                                    mediaFormat.setInteger("time-lapse-enable", 1)
                                    mediaFormat.setInteger("time-lapse-fps", (callback.encoder.config as EncoderConfig).frameRate)
                                }
                            }
                            // Listener and executor are read together under the encoder's lock so
                            // the pair matches; execute then runs outside the lock.
                            val (listener, listenerExecutor) = synchronized(callback.encoder.lock) {
                                val current = callback.encoder
                                Pair(current.listener, current.listenerExecutor)
                            }
                            try {
                                // A rejected task is logged and dropped, and the listener never
                                // sees this format.
                                listenerExecutor.execute(PlayerTask(3, listener, mediaFormat))
                            } catch (unused: RejectedExecutionException) {
                                Logger.logFailure(callback.encoder.tag)
                            }
                        }
                        else -> throw IllegalStateException(
                            "Unknown state: " + StringFormat.encoderState(
                                callback.encoder.state
                            )
                        )
                    }
                }
            }
            3 -> {
                // onOutputFormat receives the result of com.google.gson.internal.c_2 on the
                // format, not the raw MediaFormat.
                val format = com.google.gson.internal.c_2(payload as MediaFormat, 5)
                val listener = target as EncoderListener
                listener.onOutputFormat(format)
            }
            4 -> {
                val encodedData = payload as EncodedData
                val listener = target as EncoderListener
                listener.onEncodedData(encodedData)
            }
            5 -> {
                val task = this.target as SurfaceSetupTask
                val surface = payload as Surface
                val session = (task.session as EncoderSession)
                // Every state other than 1 and 3 completes sessionResult with null without using
                // the surface; an unknown state throws.
                when (EnumOrdinals.ordinal(session.state)) {
                    0 -> {
                        Logger.log(3, "VideoEncoderSession")
                        (task.sessionResult as TaskCompleter).set(null)
                    }
                    1 -> {
                        val completer = task.surfaceRequest as ResultItem
                        // When the surface request is already done, the surface is not provided:
                        // the result is set to null and the session is terminated.
                        if (completer.isDone()) {
                            Objects.toString(completer, "EMPTY")
                            Logger.log(3, "VideoEncoderSession")
                            (task.sessionResult as TaskCompleter).set(null)
                            session.terminate()
                            return
                        }
                        // Otherwise the surface is stored and provided on the session executor
                        // with a kind-2 SessionSurfaceListener. The state then moves to 4, and the
                        // result carries the encoder.
                        session.surface = surface
                        Objects.toString(surface)
                        Logger.log(3, "VideoEncoderSession")
                        completer.provideSurface(
                            surface,
                            session.executor as SerialExecutor,
                            SessionSurfaceListener(session, 2)
                        )
                        session.state = 4
                        (task.sessionResult as TaskCompleter).set(session.encoder as Encoder)
                        return
                    }
                    2 -> {
                        Logger.log(3, "VideoEncoderSession")
                        (task.sessionResult as TaskCompleter).set(null)
                    }
                    3 -> {
                        // In state 3 the surface goes to a kind-16 SessionTask, only when both
                        // output and its executor are set; sessionResult is not completed here.
                        if ((session.output as VideoOutput?) != null) {
                            val outputExecutor = (session.outputExecutor as SerialExecutor?)
                            if (outputExecutor != null) {
                                outputExecutor.execute(
                                    SessionTask(
                                        16,
                                        session,
                                        surface
                                    )
                                )
                            }
                        }
                        Objects.toString(surface)
                        Logger.log(5, "VideoEncoderSession")
                    }
                    4 -> {
                        Logger.log(3, "VideoEncoderSession")
                        (task.sessionResult as TaskCompleter).set(null)
                    }
                    else -> throw IllegalStateException(
                        "State " + StringFormat.sessionState(
                            session.state
                        ) + " is not handled"
                    )
                }
            }
            12 -> {
                val stateHolder: StateHolder = target as StateHolder
                val current = stateHolder.value
                // The new value is stored before posting, so readers on this thread see it at
                // once. The update task is posted only while the handler's looper thread is alive;
                // otherwise it is dropped.
                val updated = (payload as StateTransform).apply(current)
                stateHolder.value = updated
                val obtainMessage: StateUpdateTask = StateUpdateTask(stateHolder, updated, 1)
                val playerTask: PlaybackHandler = stateHolder.callbackHandler as PlaybackHandler
                if (playerTask.handler.looper.thread.isAlive) {
                    playerTask.post(
                        obtainMessage
                    )
                }
            }
            13 -> {
                val networkTypeObserver = target as NetworkTypeObserver
                val intentFilter = IntentFilter()
                // Registers a kind-3 DispatchReceiver on the given Context for connectivity change
                // broadcasts.
                intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
                (payload as Context).registerReceiver(
                    DispatchReceiver(
                        networkTypeObserver,
                        3
                    ), intentFilter
                )
            }
            14 -> {
                val observer: NetworkTypeObserver =
                    (target as DispatchReceiver).observer as NetworkTypeObserver
                val context = payload as Context
                val connectivityManager: ConnectivityManager? =
                    context.getSystemService("connectivity") as ConnectivityManager?
                // Maps the active network to a network type code; stays 0 when it can't be read.
                var intValue = 0
                if (connectivityManager != null) {
                    try {
                        val networkInfo: NetworkInfo? = connectivityManager.getActiveNetworkInfo()
                        // intValue becomes 1 once getActiveNetworkInfo returns. So 1 means no
                        // connected network, and 0 means the manager was missing or the call threw
                        // SecurityException.
                        intValue = 1
                        if (networkInfo != null && networkInfo.isConnected) {
                            // Traced examples: type 1 gives 2; type 0 with subtype 13 gives 5;
                            // type 4 with subtype 2 gives 3; type 6 gives 5; type 3 falls through
                            // to 8.
                            intValue = when (networkInfo.type) {
                                1 -> 2
                                0, 4, 5 -> when (networkInfo.subtype) {
                                    1, 2 -> 3
                                    3, 4, 7, 11 -> 4
                                    5, 6, 8, 9, 10, 12, 14, 15 -> 4
                                    13 -> 5
                                    17 -> 4
                                    20 -> 9
                                    18 -> 2
                                    else -> 6
                                }
                                6 -> 5
                                9 -> 7
                                else -> 8
                            }
                        }
                    } catch (unused3: SecurityException) {
                    }
                }
                val i = intValue
                // On API 31 and above, a result of 5 is not reported here. A DisplayInfoCallback
                // is registered and at once unregistered, and 5 is sent directly only if that
                // throws a RuntimeException.
                if (Build.VERSION.SDK_INT >= 31) {
                    if (intValue == 5) {
                        try {
                            val telephonyManager = context.getSystemService("phone") as TelephonyManager
                            val callback = DisplayInfoCallback(observer)
                            telephonyManager.registerTelephonyCallback(observer.executor as Executor, callback)
                            telephonyManager.unregisterTelephonyCallback(callback)
                            return
                        } catch (unused4: RuntimeException) {
                            observer.updateNetworkType(5)
                            return
                        }
                    }
                }
                // Every other result, including 5 below API 31, is reported as computed.
                observer.updateNetworkType(i)
                return
            }
            15 -> {
                val payload2 = (target as LockReleaser).manager as MultiKindHolder
                val atomicBoolean2 = payload as AtomicBoolean
                // Release happens on a new named thread and only if the flag is set. That thread
                // checks the flag again under the holder's monitor, in case it changed in between.
                if (atomicBoolean2.get()) {
                    Thread(
                        PlayerTask(
                            16,
                            payload2,
                            atomicBoolean2
                        ), "ExoPlayer:WakeLockManager"
                    )
                        .start()
                }
            }
            16 -> {
                val multiKindHolder = target as MultiKindHolder
                val atomicBoolean3 = payload as AtomicBoolean
                // A null wakeLock is skipped.
                synchronized(multiKindHolder) {
                    if (atomicBoolean3.get()) {
                        ((multiKindHolder.wakeLock as PowerManager.WakeLock?))?.release()
                    }
                }
            }
            17 -> {
                val payload3 = (target as LockReleaser).manager as WifiLockManager
                val atomicBoolean4 = payload as AtomicBoolean
                // Same pattern as kind 15, for the Wi-Fi lock, handing off to kind 18.
                if (atomicBoolean4.get()) {
                    Thread(
                        PlayerTask(
                            18,
                            payload3,
                            atomicBoolean4
                        ), "ExoPlayer:WifiLockManager"
                    )
                        .start()
                }
            }
            18 -> {
                val wifiLockManager = target as WifiLockManager
                val atomicBoolean5 = payload as AtomicBoolean
                synchronized(wifiLockManager) {
                    if (atomicBoolean5.get()) {
                        (wifiLockManager.wifiLock as WifiManager.WifiLock?)?.release()
                    }
                }
            }
            19 -> {
                SparseDispatcher.deliver(target as SparseArrayListener, payload as LongSparseArray<*>)
            }
            20 -> {
                val costumer = payload as CompletionSource
                FlutterFirebaseCorePlugin.m(
                    costumer,
                    target as String?
                )
            }
            21 -> {
                val completion = payload as CompletionSource
                FlutterFirebasePluginRegistry.b(target as AppHandle, completion)
            }
            22 -> {
                OverlayPresenter.i(
                    target as OverlayPresenter?,
                    payload as View?
                )
            }
            23 -> {
                val runnable = payload as Runnable
                val runner = target as TaskRunner
                // onTaskFinished runs in finally, so the runner is told even when the runnable
                // throws; the exception still propagates.
                try {
                    runnable.run()
                } finally {
                    runner.onTaskFinished()
                }
            }
            24 -> {
                val controller: CameraController = target as CameraController
                val update = payload as InfoUpdate
                // Each update lowers the outstanding count by update.count, and nothing is applied
                // until it reaches 0. Example: 2 pending and a count of 1 leave 1 and apply
                // nothing; a second update with count 1 reaches 0 and applies that update's info.
                // A discontinuity from any update is remembered, and the last reported reason
                // wins.
                controller.pendingAcks -= update.count
                var z = true
                if (update.hasDiscontinuity) {
                    controller.pendingReason = update.discontinuityReason
                    controller.pendingDiscontinuity = true
                }
                if (controller.pendingAcks == 0) {
                    val newInfo = update.info as PlaybackInfo
                    val newTimeline: Timeline = newInfo.timeline
                    val wasEmpty = controller.playbackInfo.timeline.isEmpty()
                    var mediaItemIndex = -1
                    // Going from a non-empty timeline to an empty one resets the masking index and
                    // position.
                    if (!wasEmpty && newTimeline.isEmpty()) {
                        controller.maskingIndex = -1
                        controller.maskingPositionMs = 0L
                    }
                    if (!newTimeline.isEmpty()) {
                        val asList: List<*> =
                            (newTimeline as PlaylistTimeline).timelines.toList()
                        // The playlist timeline must split into exactly one child per holder; a
                        // mismatch fails checkState before any holder is updated.
                        Checks.checkState(asList.size == controller.holders.size)
                        for (i3 in asList.indices) {
                            (controller.holders[i3] as MediaSourceHolder).timeline = asList[i3] as Timeline
                        }
                    }
                    var l: Long = -9223372036854775807L
                    if (controller.pendingDiscontinuity) {
                        val bothEmpty = newInfo.timeline.isEmpty() && controller.playbackInfo.timeline.isEmpty()
                        val samePeriod = newInfo.periodId == controller.playbackInfo.periodId
                        val samePosition = newInfo.startPositionUs == controller.playbackInfo.positionUs
                        // A pending discontinuity is dropped when both timelines are empty, or
                        // when the period is unchanged and the new start position equals the
                        // current position.
                        if (bothEmpty || samePeriod && samePosition) {
                            z = false
                        }
                        if (z) {
                            mediaItemIndex = controller.currentIndex()
                            // For a non-ad period in a non-empty timeline, the period's offset is
                            // added: a start of 1_000_000 us with an offset of 500_000 us gives
                            // 1_500_000. Otherwise the start position is used as is. l keeps its
                            // initial value when no discontinuity is applied.
                            if (!newTimeline.isEmpty() && !newInfo.periodId.isAd()) {
                                val periodId: MediaPeriodId = newInfo.periodId
                                val period: TimelinePeriod = controller.period
                                newTimeline.getPeriod(periodId.uid, period)
                                l = newInfo.startPositionUs + period.offsetUs
                            } else {
                                l = newInfo.startPositionUs
                            }
                        }
                    } else {
                        mediaItemIndex = -1
                        z = false
                    }
                    // Cleared before applying, so a later batch reports a discontinuity only if it
                    // sets one again; pendingReason is kept.
                    controller.pendingDiscontinuity = false
                    controller.applyPlaybackInfo(
                        newInfo,
                        1,
                        z,
                        controller.pendingReason,
                        l,
                        mediaItemIndex,
                        false
                    )
                }
            }
            25 -> {
                val message = payload as PendingMessage
                target as MessageSender
                try {
                    // Waits for any thread that still holds the message's lock.
                    synchronized(message) {
                    }

                    try {
                        // markAsProcessed runs in finally, so the message is marked processed even
                        // when handling throws.
                        message.target.handleMessage(message.type, message.payload)
                    } finally {
                        message.markAsProcessed(true)
                    }
                } catch (e2: ExoPlaybackException) {
                    // An ExoPlaybackException is logged and then rethrown wrapped in a
                    // RuntimeException, so it still ends this run.
                    PlayerLog.error(
                        "Unexpected error delivering message on external thread.",
                        e2
                    )
                    throw RuntimeException(e2)
                }
            }
            26 -> {
                val viewTagSetter = target as ViewTagSetter
                val views = payload as Array<View?>
                // A tag id of -1 turns that step off. Otherwise each view first gets
                // System.nanoTime() under timestampTagId, and then its tag under clearedTagId is
                // set to null.
                if (viewTagSetter.timestampTagId != -1) {
                    for (view in views) {
                        view!!.setTag(
                            viewTagSetter.timestampTagId,
                            System.nanoTime()
                        )
                    }
                }
                if (viewTagSetter.clearedTagId != -1) {
                    var i4 = 0
                    while (i4 < views.size) {
                        views[i4]!!.setTag(viewTagSetter.clearedTagId, null)
                        i4++
                    }
                }
            }
            // Kinds 27 and 28 send track change and network events to the reporter's playback
            // session. Any other unmatched kind reaches the else branch and is sent as a playback
            // error event.
            27 -> {
                (target as MetricsReporter).playbackSession.reportTrackChangeEvent(payload as TrackChangeEvent)
            }
            28 -> {
                (target as MetricsReporter).playbackSession.reportNetworkEvent(payload as NetworkEvent)
            }
            else -> {
                (target as MetricsReporter).playbackSession.reportPlaybackErrorEvent(payload as PlaybackErrorEvent)
            }
        }
    }
}
