// Stand-in for the glasses' native stream session (the native library is not available here): while
// connected, its camera makes frames at the size and rate of the top layer of the session's
// VideoConfig, a frame counter in the first eight bytes, and takes a photo of that size at the frame
// after capturePhoto.
package com.facebook.wearable.mediastream.sessionx.session.jni

import app.callback.CompletionCallback
import com.facebook.wearable.mediastream.sessionx.data.models.SessionConfigs
import com.facebook.wearable.mediastream.sessionx.services.connection.jni.ConnectionServiceHybrid
import com.facebook.wearable.mediastream.sessionx.session.intf.IHealthEventListener
import com.facebook.wearable.mediastream.sessionx.session.intf.ISessionEventListener
import com.facebook.wearable.mediastream.sessionx.session.intf.MediaListener
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import model.VideoFrame

class SessionHybrid {
    private var connection: ConnectionServiceHybrid? = null
    private var configs: SessionConfigs? = null
    private val mediaListeners = ConcurrentHashMap<Int, MediaListener>()
    private val sessionListeners = ConcurrentHashMap<Int, ISessionEventListener>()
    private val healthListeners = ConcurrentHashMap<Int, IHealthEventListener>()
    private val photoRequested = AtomicBoolean(false)
    @Volatile
    private var camera: ScheduledExecutorService? = null
    private var frames = 0L
    private var width = 0
    private var height = 0

    /** Binds the session to the connection it streams over and the configuration it streams with. */
    fun a(connectionService: ConnectionServiceHybrid, sessionConfigs: SessionConfigs) {
        connection = connectionService
        configs = sessionConfigs
    }

    fun addMediaListener(listener: MediaListener, key: Int) {
        mediaListeners[key] = listener
    }

    fun addSessionEventListener(listener: ISessionEventListener, key: Int) {
        sessionListeners[key] = listener
    }

    fun addHealthEventListener(listener: IHealthEventListener, key: Int) {
        healthListeners[key] = listener
    }

    /** Removes a media listener. */
    fun c(listener: MediaListener) {
        mediaListeners.values.remove(listener)
    }

    /** Removes a session-event listener. */
    fun d(listener: ISessionEventListener) {
        sessionListeners.values.remove(listener)
    }

    /** Removes a health-event listener. */
    fun b(listener: IHealthEventListener) {
        healthListeners.values.remove(listener)
    }

    fun isStreaming() = camera != null

    /**
     * Opens the connection and starts the camera; the top layer is the config's last three fields.
     * The session reports itself started with its first frame, one frame time later.
     */
    @Synchronized
    fun connect(callback: CompletionCallback) {
        if (camera == null) {
            val (w, h, rate) = requireNotNull(configs?.videoConfig).mainConfig
                .split(",").takeLast(3).map { it.trim().toInt() }
            width = w
            height = h
            connection?.open()
            val period = 1_000_000L / rate
            camera = Executors.newSingleThreadScheduledExecutor { Thread(it, "glasses-camera").apply { isDaemon = true } }
                .also { it.scheduleAtFixedRate({ frame() }, period, period, TimeUnit.MICROSECONDS) }
        }
        callback.complete(0)
    }

    private fun frame() {
        if (frames == 0L) sessionListeners.values.forEach { it.onSessionStarted() }
        val image = image(frames)
        mediaListeners.values.forEach { it.onVideoFrame(VideoFrame(width, height, frames, image)) }
        takePhoto()
        frames++
        healthListeners.values.forEach { it.onHealthEvent(frames) }
    }

    private fun takePhoto() {
        if (photoRequested.getAndSet(false)) mediaListeners.values.forEach { it.onPhoto(image(frames)) }
    }

    /** A YUV 4:2:0 image of the stream's size, its counter in the first eight bytes. */
    private fun image(index: Long): ByteArray {
        val bytes = ByteArray(width * height * 3 / 2)
        ByteBuffer.wrap(bytes).putLong(index)
        return bytes
    }

    /** The photo is taken at the camera's next frame, or as the camera stops. */
    fun capturePhoto() {
        photoRequested.set(true)
    }

    @Synchronized
    fun pause(callback: CompletionCallback) {
        stopCamera()
        callback.complete(0)
    }

    @Synchronized
    fun stop(callback: CompletionCallback) {
        stopCamera()
        connection?.close()
        callback.complete(0)
    }

    private fun stopCamera() {
        val c = camera ?: return
        camera = null
        c.shutdown()
        c.awaitTermination(1, TimeUnit.SECONDS)
        takePhoto()
        sessionListeners.values.forEach { it.onSessionStopped() }
    }
}
