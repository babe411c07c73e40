/*
 * Turns stream events into calls on one native session, which is created on the first
 * ConnectEvent. Listeners given to addListener are wrapped in collectors and held in per-kind
 * lists. A session is built on a fresh connection service, and every collected listener is then
 * attached to it. An AtomicBoolean keeps connect calls from overlapping. SessionTeardownCallback
 * holds this manager: it clears that flag, follows a streaming pause with a stop, and can detach
 * all listeners and drop the session, so the next ConnectEvent builds a new one.
 */
package app.session

import app.provider.Provider
import app.listener.SessionListener
import app.media.MediaCollector
import app.sessionevents.SessionEventCollector
import app.healthevents.HealthCollector
import app.events.CapturePhotoEvent
import app.events.ConnectEvent
import app.events.PauseEvent
import app.events.StopEvent
import app.events.StreamEvent
import app.config.FrameRateConfig
import app.callback.CompletionCallback
import app.connection.ConnectionFactory
import app.transport.ConnectionDelegate
import logging.LogConfig
import app.stream.DataStreamListener
import app.stream.EventStreamListener
import app.stream.PlaybackEventListener
import app.stream.SessionStateListener
import app.stream.StateStreamListener
import app.devices.DeviceNameMap
import link.DeviceSession
import device.DeviceModel
import android.content.Context
import com.facebook.wearable.mediastream.sessionx.data.models.SessionConfigs
import com.facebook.wearable.mediastream.sessionx.data.models.VideoConfig
import com.facebook.wearable.mediastream.sessionx.services.connection.jni.ConnectionServiceHybrid
import com.facebook.wearable.mediastream.sessionx.session.intf.IHealthEventListener
import com.facebook.wearable.mediastream.sessionx.session.intf.ISessionEventListener
import com.facebook.wearable.mediastream.sessionx.session.intf.MediaListener
import com.facebook.wearable.mediastream.sessionx.session.jni.SessionHybrid
import java.util.Objects
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Reflection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class SessionManager(
    val context: Context,
    private val device: DeviceSession,
) {
    /**
     * Null until the first ConnectEvent; SessionTeardownCallback may set it back to null, after
     * which the next ConnectEvent creates a new session.
     */
    var session: SessionHybrid? = null

    init {
        // Default session factory, device provider and UUID generator; none of them is kept.
        Provider(10)
        Provider(9)
        Provider(11)
    }

    /**
     * Passed with the device into the ConnectionFactory for each session created.
     */
    val serviceProvider = Provider(24)
    val contextProvider = Provider(13)

    init {
        // Video and frame-rate defaults; the session configuration is created without them.
        VideoConfig("", "")
        FrameRateConfig(2)
    }

    /**
     * Handed unchanged to each new session; nothing in this class modifies it.
     */
    val sessionConfigs = SessionConfigs()
    /**
     * True from a connect request until its completion callback runs.
     */
    val connecting = AtomicBoolean(false)
    /**
     * Shared by every MediaCollector created in addListener.
     */
    val streamOwner = Provider(12)

    /**
     * These lists are read when a session is created and emptied on full teardown, so listeners
     * must be added again after that.
     */
    val mediaListeners = mutableListOf<MediaListener>()
    val sessionEventListeners = mutableListOf<ISessionEventListener>()
    val pendingListeners = mutableListOf<Any?>()
    val healthEventListeners = mutableListOf<IHealthEventListener>()

    init {
        PlaybackEventListener()
    }

    /**
     * This and secondEventListener are appended to sessionEventListeners on each session creation,
     * so they are attached again after a teardown.
     */
    val firstEventListener: ISessionEventListener = SessionEventCollector()

    init {
        Provider(14)
    }

    val secondEventListener: ISessionEventListener = SessionEventCollector()

    /**
     * Wraps the listener in a collector that matches its type; other types are ignored. Collectors
     * reach a session only when one is created, so adding one after connect does not attach it.
     */
    fun addListener(listener: SessionListener) {
        Reflection.getOrCreateKotlinClass(listener.javaClass).simpleName
        LogConfig.level
        // A listener that matches several types lands only in the first matching branch. Each
        // MediaCollector gets its own scope, whose SupervisorJob keeps one failed child from
        // cancelling the others.
        when (listener) {
            is StateStreamListener -> mediaListeners.add(MediaCollector(listener, streamOwner, CoroutineScope(Dispatchers.Default + SupervisorJob())))
            is DataStreamListener -> mediaListeners.add(MediaCollector(listener, streamOwner, CoroutineScope(Dispatchers.Default + SupervisorJob())))
            is EventStreamListener -> healthEventListeners.add(HealthCollector(listener))
            is SessionStateListener, is PlaybackEventListener -> sessionEventListeners.add(SessionEventCollector(listener))
        }
    }

    /**
     * Every event except ConnectEvent does nothing while no session exists; ConnectEvent creates
     * one.
     */
    fun handleEvent(event: StreamEvent) {
        Objects.toString(event)
        LogConfig.level
        when (event) {
            is ConnectEvent -> {
                // A later ConnectEvent reuses the existing session and goes straight to the
                // connect guard.
                if (session == null) {
                    // These values are resolved but not applied to the session configuration.
                    val appName = context.applicationInfo.loadLabel(context.packageManager).toString()
                    val rayBanMetaName = DeviceNameMap.DEVICE_NAMES[DeviceModel.RAYBAN_META] ?: ""
                    val rayBanDisplayName = DeviceNameMap.DEVICE_NAMES[DeviceModel.META_RAYBAN_DISPLAY] ?: ""
                    val vanguardName = DeviceNameMap.DEVICE_NAMES[DeviceModel.OAKLEY_META_VANGUARD] ?: ""
                    val deviceId = UUID.randomUUID().toString()
                    val connectionService = ConnectionServiceHybrid(ConnectionDelegate(ConnectionFactory(serviceProvider, device)))
                    val created = SessionHybrid()
                    created.a(connectionService, sessionConfigs)
                    session = created
                    // Added before the attach loops, so they are registered together with the
                    // collected listeners, each passed with its own hashCode.
                    sessionEventListeners.add(firstEventListener)
                    sessionEventListeners.add(secondEventListener)
                    healthEventListeners.forEach { created.addHealthEventListener(it, it.hashCode()) }
                    mediaListeners.forEach { created.addMediaListener(it, it.hashCode()) }
                    sessionEventListeners.forEach { created.addSessionEventListener(it, it.hashCode()) }
                    // No listener of this kind can be registered; any entry is rejected.
                    for (pending in pendingListeners) {
                        if (pending != null) throw ClassCastException()
                        if (session != null) throw NullPointerException()
                    }
                }
                // Only the first ConnectEvent while not connecting calls connect; the flag is
                // cleared when that connect completes.
                if (connecting.getAndSet(true)) return
                val s = session ?: return
                s.connect(CompletionCallback(SessionTeardownCallback(0, this), 22))
            }
            is PauseEvent -> { session?.pause(CompletionCallback(NoOpCallback.noOpPause, 23)) }
            is StopEvent -> {
                // A streaming session is paused first and stopped only from the pause's completion
                // callback; otherwise stop is called at once.
                val s = session
                if (s != null && s.isStreaming()) {
                    s.pause(CompletionCallback(SessionTeardownCallback(1, this), 23))
                } else {
                    session?.stop(CompletionCallback(NoOpCallback.noOpVideoStop, 24))
                }
            }
            is CapturePhotoEvent -> { session?.capturePhoto() }
        }
    }
}
