/*
 * Wraps one deferred reply in a Runnable: a caller builds a task with a kind code, a target and a
 * payload, then runs it to deliver the value. Kinds 6 to 8 answer a pending MethodChannel.Result
 * with a status map. Kinds 9 to 11 push a value into one of a WearablesSession's sinks and do
 * nothing when that sink is null. An unknown kind throws only when run, not when built.
 */
package app.player.tasks

import app.priroren.WearablesSession
import io.flutter.plugin.common.MethodChannel
import device.DeviceIdentifier
import status.Granted
import status.PermissionStatus
import kotlin.Pair

/**
 * Runnable that performs one of several small tasks, chosen by [kind],
 * on [target] with [payload].
 */
class PlayerTask : Runnable {

    /**
     * Selects the branch in run(). Kinds 6 to 11 are the plugin's; the other kinds of this merged
     * class stay in unbuilt/app/player/tasks/PlayerTask.kt.
     */
    val kind: Int
    val target: Any?
    val payload: Any?

    constructor(kind: Int, target: Any?, payload: Any?) {
        this.kind = kind
        this.target = target
        this.payload = payload
    }

    /**
     * Always builds a kind 6 task, with the Result as the target and the permission status as the
     * payload.
     */
    constructor(result: MethodChannel.Result, wearablesSession: WearablesSession, permissionStatus: PermissionStatus) {
        this.kind = 6
        this.target = result
        this.payload = permissionStatus
    }

    override fun run() {
        // Each branch casts target and payload to the types its kind expects, so a mismatch throws
        // ClassCastException when run.
        when (kind) {
            6 -> {
                val permissionStatus = payload as PermissionStatus
                // Any status other than Granted is reported as "denied".
                val status = if (permissionStatus == Granted) "granted" else "denied"
                val map = mapOf(
                    ("status" to status)
                )
                (target as MethodChannel.Result).success(map)
            }
            // The payload must be a String and is sent as errorDescription, alongside status
            // "unavailable".
            7 -> {
                val reply = mapOf(
                    Pair(
                        "status",
                        "unavailable"
                    ), Pair(
                        "errorDescription",
                        payload as String
                    )
                )
                (target as MethodChannel.Result).success(reply)
            }
            8 -> {
                val e = payload as Exception
                // Falls back to toString() when the exception has no message, so errorDescription
                // is never null.
                var message = e.message
                if (message == null) {
                    message = e.toString()
                }
                val reply = mapOf(Pair("status", "unavailable"), Pair("errorDescription", message))
                (target as MethodChannel.Result).success(reply)
            }
            9 -> {
                ((target as WearablesSession).videoFramesSink)?.success(payload as ByteArray)
            }
            // Sends true when a device identifier is present and false when the payload is null.
            10 -> {
                ((target as WearablesSession).hasActiveDeviceSink)?.success((payload as DeviceIdentifier?) != null)
            }
            11 -> {
                ((target as WearablesSession).devicesSink)?.success(payload as ArrayList<*>)
            }
            else -> throw IllegalArgumentException("kind $kind")
        }
    }
}
