package app.util

import adapters.CallbackAdapter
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
import com.facebook.soloader.SoLoader
import components.Components
import holders.DelegateHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import lantaren.LantaRenReceiver
import options.ClientOptions
import services.DeviceRepository
import session.ConnectionManager
import setup.ConfigLoader
import wearable.AcdcClients

/**
 * The SDK's start-up: the other roles of this merged class stay in unbuilt/app/util/AndroidUtils.kt.
 */
class AndroidUtils {

    companion object {
        @JvmStatic
        fun initComponents(context: Context): Components {
            val appContext = context.applicationContext
            SoLoader.init(appContext, 0)

            val config = ConfigLoader.load(appContext)
            val dbHelper = EventDatabaseHelper(appContext, "dat.db", null, 1)
            val uploaderContext = Dispatchers.IO + SupervisorJob()
            val analyticsUploader = ServiceHelper()
            analyticsUploader.database = dbHelper
            analyticsUploader.config = config
            analyticsUploader.scope = CoroutineScope(uploaderContext)

            val uploadContext = Dispatchers.IO + SupervisorJob()
            // Analytics is global, so the enabled flag makes the setup run once per process even
            // if this is called again. When config.analyticsEnabled is false, only the config is
            // recorded.
            if (!Analytics.enabled) {
                Analytics.config = config
                Analytics.enabled = true
                if (config.analyticsEnabled) {
                    Analytics.dbHelper = dbHelper
                    Analytics.scope = CoroutineScope(uploadContext)
                    // The uploader's scope gets a SupervisorJob, so a failed flush does not cancel
                    // the other launched work. The job check starts flushPendingEvents at most
                    // once for this uploader.
                    if (analyticsUploader.job == null) {
                        analyticsUploader.job = (analyticsUploader.scope as CoroutineScope).launch {
                            analyticsUploader.flushPendingEvents()
                        }
                    }

                    val observer = LifecycleStopObserver()
                    // The observer runs on the main looper, not on the calling thread.
                    Handler(Looper.getMainLooper()).post { observer.run() }
                    (analyticsUploader.scope as CoroutineScope).launch {
                        analyticsUploader.flushPending()
                    }
                }
            }

            val connectionManager = ConnectionManager()
            // The store is checked again under the lock, so only one thread builds the store,
            // monitor and callbacks.
            if (connectionManager.store == null) {
                synchronized(connectionManager.lock) {
                    if (connectionManager.store == null) {
                        connectionManager.store = ConfigurableHolder(appContext)
                        if (connectionManager.bluetoothMonitor == null) {
                            connectionManager.bluetoothMonitor = BluetoothConnectionMonitor(appContext)
                        }
                        if (connectionManager.connectionCallbacks == null) {
                            // If DelegateHolder throws, the error is swallowed and
                            // connectionCallbacks stays null, while initialization carries on.
                            try {
                                connectionManager.connectionCallbacks = DelegateHolder(appContext, 19)
                            } catch (e: Exception) {
                                e.message
                            }
                        }
                        (connectionManager.bluetoothMonitor as BluetoothConnectionMonitor).start()
                        // Beside the monitor, the receiver of the companion app's port broadcasts.
                        LantaRenReceiver(appContext).register()
                        connectionManager.initialize()
                        val monitor = connectionManager.bluetoothMonitor as BluetoothConnectionMonitor?
                        if (monitor != null) {
                            // The listener is attached only when a BluetoothConnectionMonitor
                            // exists, and its subscription is kept on the manager.
                            connectionManager.subscription = monitor.addListener(CallbackAdapter(connectionManager, 20))
                        }
                    }
                }
            }

            val acdc = AcdcClients.create(context, ClientOptions(4))
            val deviceManager = DeviceManager()
            // start, callback registration and the linked-device snapshot all happen while
            // deviceManager.lock is held, so code that locks the same object sees registration and
            // devices set together.
            synchronized(deviceManager.lock) {
                acdc.start()
                deviceManager.registration = acdc.registerDeviceCallback(deviceManager::deviceCallback)
                deviceManager.devices = acdc.linkedDevices()
            }

            val repository = DeviceRepository(deviceManager, config.identifier)
            return Components(repository, connectionManager, deviceManager)
        }
    }
}
