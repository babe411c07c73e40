// Stand-in for the glasses SDK's table of minimum SoC build incrementals per glasses model (the SDK
// is not available here). The simulated glasses report build 100 (buildinfo.SocBuildNumbers), below
// this minimum, so they need an update.
package compatibility

import device.DeviceModel

val minimumBuildIncrementals: Map<DeviceModel, String> = mapOf(DeviceModel.RAYBAN_META to "200")
