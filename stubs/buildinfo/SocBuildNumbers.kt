// Stand-in for the glasses SDK's table of SoC builds per glasses model (the SDK is not available here).
package buildinfo

import device.DeviceModel

object SocBuildNumbers {
    @JvmField
    val BY_MODEL: Map<DeviceModel, String> = mapOf(DeviceModel.RAYBAN_META to "glasses/sim/soc/user/100:user")
}
