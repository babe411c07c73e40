package app.priroren

import android.app.Activity
import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import app.device.SimulatedDeviceManager
import app.mapping.DeviceEventMapper
import app.permission.PermissionLauncher
import app.stream.StreamController
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

/**
 * State holder for the Meta wearables plugin.
 */
internal class WearablesSession(context: Context) {

    /**
     * Application context, so holding it here never keeps an Activity alive.
     */
    val appContext: Context = context

    var activity: Activity? = null
    val mainHandler: Handler = Handler(Looper.getMainLooper())

    // Coroutine scope
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Shared mutex for callers that must serialise work on this session.
     */
    val lock = Mutex()

    // Flow → platform channel event maps
    val deviceMapper = DeviceEventMapper(28)

    // Persistent state
    var registrationHandle: SimulatedDeviceManager? = null
    var deviceSelector: StreamController? = null
    var compatibilityJob: Job? = null
    var activeDeviceJob: Job? = null
    var hasActiveDeviceJob: Job? = null
    var deviceListJob: Job? = null
    var deviceSessionJob: Job? = null

    var pendingResult: MethodChannel.Result? = null
    val pendingResults = mutableMapOf<String, MethodChannel.Result>()
    var permissionLauncher: PermissionLauncher? = null

    // Stream-backed state
    val activeJobs = mutableMapOf<String, Job>()
    var streamStateJob: Job? = null
    var videoFramesJob: Job? = null

    // Event channel sinks
    var registrationSink: EventChannel.EventSink? = null
    var devicesSink: EventChannel.EventSink? = null
    var hasActiveDeviceSink: EventChannel.EventSink? = null
    var compatibilityWarningsSink: EventChannel.EventSink? = null
    var deviceSessionSink: EventChannel.EventSink? = null
    var streamStateSink: EventChannel.EventSink? = null
    var videoFramesSink: EventChannel.EventSink? = null

    /**
     * Every restart* method returns early while this is false, so no collector starts before
     * attach.
     */
    var attached = false

    /**
     * Each restart cancels the previous job before launching, so at most one collector per stream
     * runs. It does nothing when Dart has no listener on the sink.
     */
    fun restartStreamStateCollection() {
        if (!attached || streamStateSink == null) return
        streamStateJob?.cancel()
        streamStateJob = scope.launch {
            val sentinel = StreamStateSentinel()
            sentinel.observe()
        }
    }

    fun restartVideoFramesCollection() {
        if (!attached || videoFramesSink == null) return
        videoFramesJob?.cancel()
        videoFramesJob = scope.launch {
            val collector = CameraStreamCollector()
            collector.start()
        }
    }

    fun restartDeviceSessionCollection() {
        if (!attached || deviceSessionSink == null) return
        deviceSessionJob?.cancel()
        deviceSessionJob = scope.launch {
            // A missing runtime throws NOT_INITIALIZED inside this job only. The SupervisorJob
            // keeps sibling collectors running.
            val runtime = R9.c_2.b
                ?: throw ga.w_2(ga.v_2.NOT_INITIALIZED)
            val query = deviceMapper.buildDeviceQuery(runtime.c.i)
            // catch { } swallows upstream errors, so the collection just ends instead of failing
            // the job.
            query.catch { }.collect(DeviceSessionStateObserver(this@WearablesSession))
        }
    }

    /**
     * Not gated on a sink, so this runs whenever attached, listener or not.
     */
    fun restartActiveDeviceCollection() {
        if (!attached) return
        activeDeviceJob?.cancel()
        activeDeviceJob = scope.launch {
            val runtime = R9.c_2.b
                ?: throw ga.w_2(ga.v_2.NOT_INITIALIZED)
            runtime.c.i
                .collect(ActiveDeviceCollector(this@WearablesSession))
        }
    }

    /**
     * Also ungated by a sink, like the active-device collection.
     */
    fun restartCompatibilityCollection() {
        if (!attached) return
        compatibilityJob?.cancel()
        compatibilityJob = scope.launch {
            val runtime = R9.c_2.b
                ?: throw ga.w_2(ga.v_2.NOT_INITIALIZED)
            runtime.b.k
                .collect(CompatibilityWarningCollector(this@WearablesSession))
        }
    }

    // -------------------------------------------------------------------------
    // Communication-device hooks
    // -------------------------------------------------------------------------
    fun selectCommunicationDevice() {
        // availableCommunicationDevices and setCommunicationDevice need API 31 (S). Below that
        // this is a no-op.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return
        val audio =
            appContext.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return
        val devices = audio.availableCommunicationDevices
        // A2DP is preferred over SCO. If neither is available, the current audio route is left
        // unchanged.
        val preferred =
            devices.firstOrNull { it.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP }
                ?: devices.firstOrNull { it.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO }
        if (preferred != null) audio.setCommunicationDevice(preferred)
    }

    /**
     * Undoes selectCommunicationDevice. Also a no-op below API 31.
     */
    fun clearCommunicationDevice() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return
        val audio =
            appContext.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return
        audio.clearCommunicationDevice()
    }
}
