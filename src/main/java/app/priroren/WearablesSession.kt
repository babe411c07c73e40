/*
 * Holds all per-engine plugin state and answers the method channel. Each event stream has a sink
 * set by its handler and a job launched on one supervisor scope on the main dispatcher. The
 * restart methods cancel the old job and launch a new collection, but only once initialize has set
 * attached; three of them also wait for their sink. initialize creates the SDK components if none
 * exist and then starts every collection. startStream builds a stream controller over the device
 * query, starts its state and frame collectors and routes audio; stopStream undoes the frames and
 * the audio route. A failing collection ends only its own job.
 */
package app.priroren

import android.app.Activity
import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.device.SimulatedDeviceManager
import app.core.NotificationHelper
import app.permission.PermissionLauncher
import app.stream.StreamController
import app.util.AndroidUtils
import core.SdkErrorCode
import core.SdkException
import device.DeviceIdentifier
import sdk.SdkRegistry
import status.RunState
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import devicestream.ActiveDeviceStream
import kotlin.jvm.internal.Ref
import model.NotStartedError
import model.StreamConfiguration
import model.VideoQuality
import simulator.SimulatorClient
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

/**
 * State holder for the Meta wearables plugin.
 */
class WearablesSession(context: Context) {

    @JvmField
    val appContext: Context = context

    /**
     * Set and cleared by the plugin's activity callbacks, so it is null whenever no activity is
     * attached.
     */
    @JvmField
    var activity: Activity? = null
    /**
     * Code that runs on other dispatchers posts here to answer channel results on the main thread.
     */
    @JvmField
    val mainHandler: Handler = Handler(Looper.getMainLooper())

    // Coroutine scope
    @JvmField
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate + CoroutineExceptionHandler { _, e ->
        // A collection that fails (NOT_INITIALIZED, say) ends alone; the plugin keeps running.
        Log.w("WearablesSession", "collection ended", e)
    })
    @JvmField
    val lock = Mutex()

    // Flow → platform channel event maps
    @JvmField
    val deviceMapper = NotificationHelper(28)

    // Persistent state
    @JvmField
    var simulatedDeviceManager: SimulatedDeviceManager? = null
    /**
     * Replaced on each startStream. capturePhoto requires it to be non-null, and both stopStream
     * and engine detach stop it.
     */
    @JvmField
    var streamController: StreamController? = null
    @JvmField
    var registrationJob: Job? = null
    @JvmField
    var activeDeviceJob: Job? = null
    @JvmField
    var hasActiveDeviceJob: Job? = null
    @JvmField
    var deviceListJob: Job? = null
    @JvmField
    var deviceSessionJob: Job? = null

    @JvmField
    var pendingResult: MethodChannel.Result? = null
    @JvmField
    val compatibilityWarnings = LinkedHashMap<DeviceIdentifier, String>()
    @JvmField
    var permissionLauncher: PermissionLauncher? = null

    // Stream-backed state
    @JvmField
    val activeJobs = LinkedHashMap<DeviceIdentifier, Job>()
    @JvmField
    var devicesJob: Job? = null
    @JvmField
    var compatibilityWarningsJob: Job? = null

    // Event channel sinks
    @JvmField
    var hasActiveDeviceSink: EventChannel.EventSink? = null
    @JvmField
    var registrationSink: EventChannel.EventSink? = null
    @JvmField
    var streamStateSink: EventChannel.EventSink? = null
    @JvmField
    var videoFramesSink: EventChannel.EventSink? = null
    @JvmField
    var deviceSessionSink: EventChannel.EventSink? = null
    @JvmField
    var devicesSink: EventChannel.EventSink? = null
    @JvmField
    var compatibilityWarningsSink: EventChannel.EventSink? = null

    /**
     * False until initialize runs, and every restart method returns early while it is false. A
     * handler that sets its sink before initialize therefore depends on initialize to start its
     * collection.
     */
    @JvmField
    var attached = false

    /**
     * Runs only with attached set and a devices listener present. The old job is cancelled before
     * the new one is stored, so at most one device-id collection exists. If no SDK components
     * exist, the new job throws NOT_INITIALIZED and the scope's handler logs it.
     */
    fun restartDevicesCollection() {
        if (!attached || devicesSink == null) return
        devicesJob?.cancel()
        devicesJob = scope.launch {
            val runtime = SdkRegistry.components
                ?: throw SdkException(SdkErrorCode.NOT_INITIALIZED)
            runtime.deviceMonitor.deviceIds.collect(DeviceIdsEmitter(this@WearablesSession))
        }
    }

    fun restartCompatibilityWarningsCollection() {
        if (!attached || compatibilityWarningsSink == null) return
        compatibilityWarningsJob?.cancel()
        compatibilityWarningsJob = scope.launch {
            val collector = CompatibilityWarningsCollector(this@WearablesSession)
            collector.collectCompatibilityWarnings()
        }
    }

    /**
     * Follows whichever device the device query selects. flatMapLatest drops the previous device's
     * session-state flow each time the selected id changes, and a null id emits STOPPED. catch
     * swallows errors from this chain, so the job ends quietly rather than through the scope's
     * handler.
     */
    fun restartDeviceSessionCollection() {
        if (!attached || deviceSessionSink == null) return
        deviceSessionJob?.cancel()
        deviceSessionJob = scope.launch {
            val runtime = SdkRegistry.components
                ?: throw SdkException(SdkErrorCode.NOT_INITIALIZED)
            val query = deviceMapper.buildDeviceQuery(runtime.deviceMonitor.deviceIds)
                .flatMapLatest { id -> id?.let { runtime.deviceMonitor.sessionState(it) } ?: flowOf(RunState.STOPPED) }
            query.catch { }.collect(DeviceSessionStateEmitter(this@WearablesSession))
        }
    }

    /**
     * Unlike the sink-gated restarts above, the active-device and registration collections start
     * whenever the session is attached.
     */
    fun restartActiveDeviceCollection() {
        if (!attached) return
        activeDeviceJob?.cancel()
        activeDeviceJob = scope.launch {
            ActiveDeviceCollector(this@WearablesSession).collectActiveDevice()
        }
    }

    fun restartRegistrationCollection() {
        if (!attached) return
        registrationJob?.cancel()
        registrationJob = scope.launch {
            val runtime = SdkRegistry.components
                ?: throw SdkException(SdkErrorCode.NOT_INITIALIZED)
            runtime.connectionManager.registrationState
                .collect(RegistrationStateEmitter(this@WearablesSession))
        }
    }

    /**
     * Answers the method channel. A call that needs the SDK before it is initialised answers with
     * the SDK's error code (NOT_INITIALIZED).
     */
    fun handleMethod(call: MethodCall, result: MethodChannel.Result) {
        // Only SdkException is caught. Launched branches answer later from their own coroutine, so
        // this method returns before they reply.
        try {
            when (call.method) {
                "initialize" -> {
                    initialize()
                    result.success(null)
                }
                "checkCameraPermission" ->
                    scope.launch(Dispatchers.Default) { CameraPermissionCheck(this@WearablesSession, result).run() }
                "requestCameraPermission" ->
                    scope.launch { CameraPermissionRequest(this@WearablesSession, result).request() }
                "createSimulatedDevice" -> {
                    // Created on first use and reused by later calls until engine detach closes
                    // and drops it.
                    val manager = simulatedDeviceManager
                        ?: SimulatedDeviceManager(appContext, SimulatorClient()).also { simulatedDeviceManager = it }
                    manager.createSimulatedDevice()
                    result.success(null)
                }
                "startStream" -> startStream(call, result)
                "capturePhoto" -> {
                    // With no started stream, the reply is CAPTURE_FAILED at once and no coroutine
                    // is launched.
                    val controller = streamController
                        ?: return result.error("CAPTURE_FAILED", NotStartedError.message, null)
                    scope.launch { SuspendResultHandler(controller, this@WearablesSession, result).run() }
                }
                "register" -> {
                    // Before initialize, sdk() throws NOT_INITIALIZED, and the catch below turns
                    // it into an error reply.
                    sdk().connectionManager.register()
                    result.success(null)
                }
                "unregister" -> {
                    sdk().connectionManager.unregister()
                    result.success(null)
                }
                "stopStream" -> {
                    stopStream()
                    result.success(null)
                }
                else -> result.notImplemented()
            }
        } catch (e: SdkException) {
            // The error code is the enum constant's name, for example "NOT_INITIALIZED".
            result.error(e.code.name, e.message, null)
        }
    }

    private fun sdk() = SdkRegistry.components ?: throw SdkException(SdkErrorCode.NOT_INITIALIZED)

    /**
     * Starts the SDK once per process, marks the session attached and starts every collection
     * whose listener is already there.
     */
    fun initialize() {
        // Components are created only when none exist. Repeated calls keep the same SDK runtime
        // but still restart all five collections.
        if (SdkRegistry.components == null) SdkRegistry.components = AndroidUtils.initComponents(appContext)
        // This must be set before the restarts, since each one returns early while it is false.
        attached = true
        restartDevicesCollection()
        restartCompatibilityWarningsCollection()
        restartDeviceSessionCollection()
        restartActiveDeviceCollection()
        restartRegistrationCollection()
    }

    /** Collectors of the stream's state and frames. */
    private var stateJob: Job? = null
    private var framesJob: Job? = null

    /**
     * Stops the stream, its frames and the audio route. The state collector stays until the next
     * start, so the stream's end states still reach Dart.
     */
    fun stopStream() {
        streamController?.stop()
        framesJob?.cancel()
        framesJob = null
        clearCommunicationDevice()
    }

    /** Starts a stream with the call's videoQuality ("high", "medium", "low") and frameRate. */
    private fun startStream(call: MethodCall, result: MethodChannel.Result) {
        // The name is upper-cased to match the enum, so "medium" becomes MEDIUM and a missing
        // value gives HIGH. An unknown name makes valueOf throw IllegalArgumentException, which
        // propagates out of handleMethod.
        val quality = VideoQuality.valueOf((call.argument<String>("videoQuality") ?: "high").uppercase())
        val frameRate = call.argument<Int>("frameRate") ?: 30
        // Stopping first ends the previous stream, its frames and its audio route before the
        // controller is replaced.
        stopStream()
        // The stream runs on the device that the device query selects.
        val activeDevice = ActiveDeviceStream { deviceMapper.buildDeviceQuery(sdk().deviceMonitor.deviceIds) }
        val controller = StreamController(appContext, activeDevice, StreamConfiguration(quality, frameRate))
        streamController = controller
        val timestamp = Ref.LongRef()
        // The previous state collector is cancelled only here. That is why stopStream leaves it
        // running: the old stream's end states keep arriving until a new stream starts.
        stateJob?.cancel()
        stateJob = scope.launch { StatusFlowCollector(controller, this@WearablesSession).collectStatus() }
        framesJob = scope.launch { ThrottledCollector(controller, timestamp, this@WearablesSession).collectThrottled() }
        // Audio routing runs after both collectors start. If no Bluetooth device is found, the
        // route is left unchanged.
        selectCommunicationDevice()
        result.success(null)
    }

    // -------------------------------------------------------------------------
    // Communication-device hooks
    // -------------------------------------------------------------------------
    fun selectCommunicationDevice() {
        // The communication-device APIs exist only from Android 12 (API 31); on older versions
        // both hooks return without doing anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return
        val audio =
            appContext.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return
        val devices = audio.availableCommunicationDevices
        // A2DP is preferred over SCO, and when neither is available no device is set.
        val preferred =
            devices.firstOrNull { it.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP }
                ?: devices.firstOrNull { it.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO }
        if (preferred != null) audio.setCommunicationDevice(preferred)
    }

    fun clearCommunicationDevice() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return
        val audio =
            appContext.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return
        // Clearing is unconditional. It runs on every stop and on engine detach, even if no device
        // was ever selected.
        audio.clearCommunicationDevice()
    }
}
