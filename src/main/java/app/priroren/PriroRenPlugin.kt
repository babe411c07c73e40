/*
 * Connects the Flutter engine to a single WearablesSession. On engine attach it creates the
 * session, sends every method call to it and gives each event channel its own stream handler over
 * that same session. On engine detach it cancels the session's jobs, drops its sinks and cancels
 * its scope. Activity callbacks give the session the current activity and, for a
 * ComponentActivity, a permission launcher registered on the activity's result registry. Both are
 * cleared when the activity goes. Because each callback goes through manager?, activity attach
 * stores nothing unless the engine was attached first.
 */
package app.priroren

import androidx.activity.ComponentActivity
import app.permission.PermissionLauncher
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import sdk.PermissionRequestContract

class PriroRenPlugin : FlutterPlugin, ActivityAware {

    private var messenger: BinaryMessenger? = null
    /**
     * Null before engine attach and after engine detach. Every use goes through ?., so the
     * activity callbacks do nothing while it is null.
     */
    private var manager: WearablesSession? = null
    private var activityBinding: ActivityPluginBinding? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        messenger = binding.binaryMessenger
        // There is one session per engine attachment, and every channel below shares it. Their
        // handlers therefore read and write the same jobs and sinks.
        val session = WearablesSession(binding.applicationContext)

        MethodChannel(binding.binaryMessenger, "com.hellosimply.simplydraw/meta_wearables")
            .setMethodCallHandler { call, result -> session.handleMethod(call, result) }

        EventChannel(binding.binaryMessenger, "com.hellosimply.simplydraw/meta_wearables_registration")
            .setStreamHandler(RegistrationStreamHandler(session))
        EventChannel(binding.binaryMessenger, "com.hellosimply.simplydraw/meta_wearables_devices")
            .setStreamHandler(DevicesStreamHandler(session))
        EventChannel(binding.binaryMessenger, "com.hellosimply.simplydraw/meta_wearables_stream_state")
            .setStreamHandler(StreamStateStreamHandler(session))
        EventChannel(binding.binaryMessenger, "com.hellosimply.simplydraw/meta_wearables_video_frames")
            .setStreamHandler(VideoFramesStreamHandler(session))
        EventChannel(binding.binaryMessenger, "com.hellosimply.simplydraw/meta_wearables_has_active_device")
            .setStreamHandler(HasActiveDeviceStreamHandler(session))
        EventChannel(binding.binaryMessenger, "com.hellosimply.simplydraw/meta_wearables_compatibility_warnings")
            .setStreamHandler(CompatibilityWarningsStreamHandler(session))
        EventChannel(binding.binaryMessenger, "com.hellosimply.simplydraw/meta_wearables_device_session_state")
            .setStreamHandler(DeviceSessionStateStreamHandler(session))
        manager = session
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Teardown runs in this order: the audio route, then each job with its sink, then the
        // sinks that have no job here, then the simulated devices, then the remaining jobs and the
        // stream controller. The scope goes last.
        manager?.apply {
            clearCommunicationDevice()

            deviceSessionJob?.cancel()
            deviceSessionJob = null
            deviceSessionSink = null

            compatibilityWarningsJob?.cancel()
            compatibilityWarningsJob = null
            // Per-key jobs are cancelled along with the compatibility-warnings job, and the map is
            // emptied.
            activeJobs.values.forEach { it.cancel() }
            activeJobs.clear()
            compatibilityWarningsSink = null

            devicesJob?.cancel()
            devicesJob = null
            devicesSink = null
            // The other channels' sinks go too, so no event reaches a detached engine.
            hasActiveDeviceSink = null
            registrationSink = null
            streamStateSink = null
            videoFramesSink = null

            simulatedDeviceManager?.closeAll()
            simulatedDeviceManager = null
            registrationJob?.cancel()

            activeDeviceJob?.cancel()
            hasActiveDeviceJob?.cancel()
            deviceListJob?.cancel()
            streamController?.stop()

            // Cancelling the scope also stops coroutines this class cannot reach directly, such as
            // the stream's private state and frame collectors and any pending method-call
            // coroutines.
            scope.cancel()
        }
        // After this, the activity callbacks below are no-ops until the next engine attach creates
        // a new session.
        manager = null
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activityBinding = binding
        manager?.activity = binding.activity
        // Only a ComponentActivity provides an activity-result registry. Any other activity is
        // stored on the session, but no permission launcher is set.
        if (binding.activity is ComponentActivity) {
            val activity = binding.activity as ComponentActivity
            // Because the activity is passed as the lifecycle owner, the registration follows that
            // activity's lifecycle. Each new activity therefore needs its own registration.
            val launcher = activity.activityResultRegistry.register(
                "meta_wearables_plugin_permission",
                activity,
                PermissionRequestContract()
            ) { status ->
                manager?.let { session -> session.scope.launch { PermissionResultReporter(status, session).report() } }
            }
            manager?.permissionLauncher = PermissionLauncher(launcher, 2)
        }
    }

    /**
     * Clears the activity and the launcher, which is the same as the configuration-change path
     * below. A new launcher is only built by the next attach.
     */
    override fun onDetachedFromActivity() {
        manager?.activity = null
        manager?.permissionLauncher = null
    }

    override fun onDetachedFromActivityForConfigChanges() {
        manager?.activity = null
        manager?.permissionLauncher = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        // Reattaching repeats a full attach, so the new activity registers its own launcher.
        onAttachedToActivity(binding)
    }
}
