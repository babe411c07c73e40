// Stand-in for the glasses SDK's table of display names per glasses model (the SDK is not available
// here): each model's constant name, which SessionManager looks up and does not use.
package app.devices

import device.DeviceModel

object DeviceNameMap {
    @JvmField
    val DEVICE_NAMES: Map<DeviceModel, String> = DeviceModel.entries.associateWith { it.name }
}
