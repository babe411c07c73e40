/*
 * Holds a recorder, output options and application context, with a recording handle and executor
 * starting null and recording, paused and audio flags starting false.
 */
package app.camera

import android.content.Context
import media.MediaTypeParser
import java.util.concurrent.Executor

class PendingRecording(
    context: Context,
    val recorder: Recorder,
    val outputOptions: OutputOptions
) {
    val applicationContext: Context = MediaTypeParser.getApplicationContext(context)
    var recording: io.flutter.plugins.camerax.G_2? = null
    var executor: Executor? = null

    // --- 状态记录器 ---
    var isRecording = false
    var isPaused = false
    var hasAudio = false
}
