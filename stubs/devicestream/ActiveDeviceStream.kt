// Stand-in for the glasses SDK's active-device source (the SDK is not available here).
package devicestream

import device.DeviceIdentifier
import kotlinx.coroutines.flow.Flow

/** The device a stream should run on; null while there is none. */
fun interface ActiveDeviceStream {
    fun activeDevice(): Flow<DeviceIdentifier?>
}
