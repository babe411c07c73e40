// Stand-in for the glasses SDK's device ranking (the SDK is not available here).
package ranking

import device.CompatibilityResult
import device.DeviceIdentifier
import device.DeviceInfo

/**
 * Ranks devices for selection: compatible glasses first, then those whose compatibility is not
 * known, then those that need an update; ties by id. [kind] is the ranking's variant.
 */
class DeviceRankingComparator(val kind: Int) : Comparator<Pair<DeviceIdentifier, DeviceInfo>> {
    override fun compare(a: Pair<DeviceIdentifier, DeviceInfo>, b: Pair<DeviceIdentifier, DeviceInfo>): Int =
        compareValuesBy(a, b, { rank(it.second.compatibility) }, { it.first.id })

    private fun rank(c: CompatibilityResult) = when (c) {
        CompatibilityResult.COMPATIBLE -> 0
        CompatibilityResult.UNDEFINED -> 1
        CompatibilityResult.DEVICE_UPDATE_REQUIRED -> 2
    }
}
