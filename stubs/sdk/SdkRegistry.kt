// Stand-in for the glasses SDK's entry point (the SDK is not available here): it hands out the
// components that AndroidUtils.initComponents builds.
package sdk

import android.content.Context
import app.device.session.DeviceManager
import app.pipeline.ConfigurableHolder
import components.Components
import dispatch.EventDispatcher
import event.EventType
import model.DeviceEvent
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

    /** The device callback of the last start; a new start replaces it. */
    private var deviceEvents: ((DeviceEvent) -> Unit)? = null

    /**
     * Builds the components. The companion app's device callback is stood in for by the
     * simulator's pairing events: a paired device is discovered by the device manager, an
     * unpaired one forgotten.
     */
    fun start(context: Context): Components {
        val monitor = DeviceManager()
        deviceEvents?.let(EventDispatcher::removeListener)
        deviceEvents = { event: DeviceEvent ->
            val device = event.deviceId?.let { SimulatorClient.devices[it] }
            if (device != null) monitor.deviceCallback(device, event.type == EventType.PAIR)
        }.also(EventDispatcher::addListener)
        // As AndroidUtils.initComponents does: the registrar delegate, then initialize.
        val connectionManager = ConnectionManager()
        connectionManager.store = ConfigurableHolder(context.applicationContext)
        connectionManager.initialize()
        return Components(DeviceRepository(monitor, context.packageName), connectionManager, monitor)
    }

    /** Asks the companion app for [permission]'s status. */
    suspend fun checkPermission(permission: Permission): Result<PermissionStatus> {
        val sdk = components ?: throw SdkException(SdkErrorCode.NOT_INITIALIZED)
        return sdk.connectionManager.permissionStatus(permission)
    }
}
