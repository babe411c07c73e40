// Stand-in for the glasses SDK's entry point (the SDK is not available here): it hands out the
// components that AndroidUtils.initComponents builds.
package sdk

import analytics.events.Analytics
import analytics.events.EventDatabaseHelper
import analytics.events.LifecycleStopObserver
import android.content.Context
import android.os.Handler
import android.os.Looper
import app.core3.ServiceHelper
import app.device.session.DeviceManager
import app.pipeline.ConfigurableHolder
import bluetooth.BluetoothConnectionMonitor
import components.Components
import dispatch.EventDispatcher
import event.EventType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import lantaren.LantaRenReceiver
import model.DeviceEvent
import services.DeviceRepository
import setup.ConfigLoader
import session.ConnectionManager
import simulator.SimulatorClient
import core.SdkErrorCode
import core.SdkException
import device.Permission
import status.PermissionStatus

object SdkRegistry {
    /** Null until the SDK is initialised. */
    @JvmStatic
    @Volatile
    var components: Components? = null

    /** The device callback of the last start; a new start replaces it. */
    private var deviceEvents: ((DeviceEvent) -> Unit)? = null

    /**
     * Builds the components. The companion app's device callback is stood in for by the
     * simulator's pairing events: a paired device is discovered by the device manager, an
     * unpaired one forgotten.
     */
    fun start(context: Context): Components {
        // As AndroidUtils.initComponents does: the config, then telemetry (once per process).
        val appContext = context.applicationContext
        val config = ConfigLoader.load(appContext)
        val dbHelper = EventDatabaseHelper(appContext, "dat.db", null, 1)
        val uploaderContext = Dispatchers.IO + SupervisorJob()
        val analyticsUploader = ServiceHelper()
        analyticsUploader.database = dbHelper
        analyticsUploader.config = config
        analyticsUploader.callback = CoroutineScope(uploaderContext)

        val uploadContext = Dispatchers.IO + SupervisorJob()
        if (!Analytics.enabled) {
            Analytics.config = config
            Analytics.enabled = true
            if (config.analyticsEnabled) {
                Analytics.dbHelper = dbHelper
                Analytics.scope = CoroutineScope(uploadContext)
                if (analyticsUploader.job == null) {
                    analyticsUploader.job = (analyticsUploader.callback as CoroutineScope).launch {
                        analyticsUploader.flushPendingEvents()
                    }
                }

                val observer = LifecycleStopObserver()
                // The observer runs on the main looper, not on the calling thread.
                Handler(Looper.getMainLooper()).post { observer.run() }
                (analyticsUploader.callback as CoroutineScope).launch {
                    analyticsUploader.flushPending()
                }
            }
        }

        val monitor = DeviceManager()
        deviceEvents?.let(EventDispatcher::removeListener)
        deviceEvents = { event: DeviceEvent ->
            val device = event.deviceId?.let { SimulatorClient.devices[it] }
            if (device != null) monitor.deviceCallback(device, event.type == EventType.PAIR)
        }.also(EventDispatcher::addListener)
        // As AndroidUtils.initComponents does: the registrar delegate, then initialize.
        val connectionManager = ConnectionManager()
        connectionManager.store = ConfigurableHolder(context.applicationContext)
        // Then the Bluetooth monitor, started (H1.j(connectionManager.bluetoothMonitor) there), and
        // beside it the receiver of the companion app's port broadcasts.
        if (connectionManager.bluetoothMonitor == null) {
            connectionManager.bluetoothMonitor = BluetoothConnectionMonitor(context.applicationContext)
        }
        (connectionManager.bluetoothMonitor as BluetoothConnectionMonitor).start()
        LantaRenReceiver(context.applicationContext).register()
        connectionManager.initialize()
        return Components(DeviceRepository(monitor, context.packageName), connectionManager, monitor)
    }

    /** Asks the companion app for [permission]'s status. */
    suspend fun checkPermission(permission: Permission): Result<PermissionStatus> {
        val sdk = components ?: throw SdkException(SdkErrorCode.NOT_INITIALIZED)
        return sdk.connectionManager.permissionStatus(permission)
    }
}
