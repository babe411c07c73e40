// Stand-in for the glasses SDK's device telemetry event (the SDK is not available here).
package events

import analytics.events.EventPayload

/** What happened to a device. */
enum class DeviceEvent { DEVICE_DISCOVERED, DEVICE_FORGOTTEN }

/** A device event: what happened, to which device id, and the device's SoC build if known. */
class DeviceEventRecord(val kind: Int) : EventPayload {
    var event: DeviceEvent? = null
    var id: String? = null
    var socBuild: String? = null

    override fun name() = "sdk_device_event"

    override fun payload(): Any = mapOf("event_type" to event?.name, "device_id" to id, "soc_build" to socBuild)
}
