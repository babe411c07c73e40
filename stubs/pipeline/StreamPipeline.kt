// Stand-in for the glasses' media pipeline (the native stream session is not available here). It
// makes each frame and photo at the size and rate that the stream's VideoConfig names, with a frame
// counter in the first bytes.
package pipeline

import actions.CapturePhoto
import actions.CloseStream
import actions.StartStream
import actions.StopStream
import actions.StreamAction
import android.content.Context
import com.facebook.wearable.mediastream.sessionx.data.models.VideoConfig
import java.nio.ByteBuffer
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import link.DeviceSession
import model.VideoFrame

/** What a pipeline tells its listeners; each listener overrides what it needs. */
interface StreamListener {
    fun onStreamStarted() {}
    fun onFrame(frame: VideoFrame) {}
    fun onPhoto(photo: ByteArray) {}
    fun onStreamStopped() {}
}

class PipelineSettings {
    var videoConfig: VideoConfig? = null
}

class StreamPipeline(context: Context, val session: DeviceSession?) {
    val settings = PipelineSettings()
    val running = AtomicBoolean(false)
    private val listeners = CopyOnWriteArrayList<StreamListener>()
    private var timer: ScheduledExecutorService? = null
    private var width = 0
    private var height = 0
    private var frames = 0L

    fun addListener(listener: StreamListener) {
        listeners.add(listener)
    }

    fun dispatch(action: StreamAction) {
        when (action) {
            StartStream -> start()
            StopStream -> stopFrames()
            CloseStream -> stopFrames()
            CapturePhoto -> {
                val photo = image(frames)
                listeners.forEach { it.onPhoto(photo) }
            }
        }
    }

    private fun start() {
        // The top layer is the last three fields: width, height, rate.
        val fields = requireNotNull(settings.videoConfig).mainConfig.split(",").map { it.trim().toInt() }
        width = fields[fields.size - 3]
        height = fields[fields.size - 2]
        val rate = fields[fields.size - 1]
        running.set(true)
        session?.start()
        listeners.forEach { it.onStreamStarted() }
        timer = Executors.newSingleThreadScheduledExecutor { Thread(it, "glasses-camera").apply { isDaemon = true } }
            .also {
                it.scheduleAtFixedRate({
                    val index = frames++
                    val frame = VideoFrame(width, height, index, image(index))
                    listeners.forEach { l -> l.onFrame(frame) }
                }, 0, 1000L / rate, TimeUnit.MILLISECONDS)
            }
    }

    private fun stopFrames() {
        val t = timer ?: return
        timer = null
        t.shutdownNow()
        listeners.forEach { it.onStreamStopped() }
    }

    /** A YUV 4:2:0 image of the stream's size, its counter in the first eight bytes. */
    private fun image(index: Long): ByteArray {
        val bytes = ByteArray(width * height * 3 / 2)
        ByteBuffer.wrap(bytes).putLong(index)
        return bytes
    }
}

/** Work a pipeline runs when an operation completes; kind 2 marks the pipeline stopped. */
class PipelineTask(private val pipeline: StreamPipeline, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 2) pipeline.running.set(false)
    }
}
