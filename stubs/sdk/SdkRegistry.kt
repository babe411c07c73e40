// Stand-in for the glasses SDK's entry point (the SDK is not available here): it hands out the
// components that AndroidUtils.initComponents builds.
package sdk

import android.content.Context
import app.pipeline.ConfigurableHolder
import bluetooth.BluetoothConnectionMonitor
import components.Components
import device.CompatibilityResult
import device.DeviceIdentifier
import device.DeviceInfo
import device.DeviceMonitor
import dispatch.EventDispatcher
import event.EventType
import lantaren.LantaRenReceiver
import services.DeviceRepository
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

    /**
     * Builds the components. The companion app's device link is stood in for by the simulator's
     * pairing events: a paired device joins the monitor's set, an unpaired one leaves it.
     */
    fun start(context: Context): Components {
        val monitor = DeviceMonitor()
        EventDispatcher.addListener { event ->
            val id = event.deviceId ?: return@addListener
            val device = SimulatorClient.devices[id]
            val info = device?.let { DeviceInfo(it.deviceInfo.name, CompatibilityResult.UNDEFINED) }
            monitor.deviceCallback(DeviceIdentifier(id), info, event.type == EventType.PAIR && info != null)
        }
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
