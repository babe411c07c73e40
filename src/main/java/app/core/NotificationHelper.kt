package app.core

import core.SdkErrorCode
import core.SdkException
import device.DeviceIdentifier
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import ranking.DeviceRankingComparator
import sdk.SdkRegistry

/**
 * One class serves many roles, chosen by flag. Each method casts value to the type stored by the
 * matching constructor, so calling it under another flag throws ClassCastException.
 */
class NotificationHelper(@JvmField var value: Any?, @JvmField val flag: Int) {

    constructor(flag: Int) : this(initValue(flag), flag)

    companion object {
        // Flag 17 holds null, 28 a ranking comparator, and any other flag an AtomicInteger
        // starting at 0.
        private fun initValue(flag: Int): Any? {
            return when (flag) {
                17 -> null
                28 -> DeviceRankingComparator(4)
                else -> AtomicInteger(0)
            }
        }
    }

    @Throws(SdkException::class)
    fun buildDeviceQuery(devices: Flow<Set<DeviceIdentifier>>): Flow<DeviceIdentifier?> {
        val comparator = value as DeviceRankingComparator
        val components = SdkRegistry.components
        // Without initialized SDK components this throws NOT_INITIALIZED instead of building the
        // query.
        if (components == null) {
            throw SdkException(SdkErrorCode.NOT_INITIALIZED)
        } else {
            val deviceManager = components.deviceManager
            // Each set of devices is paired with what is known of each device, then ranked with
            // the stored comparator; the best device is selected, or null when there is none.
            return devices
                .map { ids ->
                    ids.mapNotNull { id -> deviceManager.getDeviceInfo(id)?.let { id to it } }
                        .sortedWith(comparator)
                        .firstOrNull()?.first
                }
                .distinctUntilChanged()
        }
    }
}
