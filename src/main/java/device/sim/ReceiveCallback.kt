/*
 * Builds the receive handler for one simulated connection. While the device's status is LOW,
 * MEDIUM or HIGH, each incoming header and data pair is queued on the device, and a drain is
 * scheduled on its task executor. In any other status the message is rejected and nothing is
 * queued. The mode decides which connection the queued message is later handed to.
 */
package device.sim

import link.LinkStatus
import receive.ReceiveResult
import task.TaskRunnable
import java.nio.ByteBuffer

/**
 * Receive callback of a simulated connection. Mode 0 queues the incoming data for the
 * primary connection, any other mode for the secondary one.
 */
val ReceiveCallback: (Int, SimulatedDevice) -> Function2<ByteBuffer, ByteBuffer, ReceiveResult> = { mode: Int, device: SimulatedDevice ->
    object : Function2<ByteBuffer, ByteBuffer, ReceiveResult> {
        override fun invoke(header: ByteBuffer, data: ByteBuffer): ReceiveResult =
            when (mode) {
                0 -> {
                    // UNKNOWN, CONNECTING, DISCONNECTING and DISCONNECTED all fall through to
                    // REJECTED.
                    if (listOf(LinkStatus.LOW, LinkStatus.MEDIUM, LinkStatus.HIGH).contains(device.state.status)) {
                        SimulatedDevice.enqueueMessage(device, header, data, isPrimary = true)
                        // Only the caller that flips processing from false to true schedules a
                        // drain. Later messages just queue, because the running drain picks them
                        // up.
                        if (device.processing.compareAndSet(false, true)) {
                            val block: () -> Unit = { SimulatedDevice.drainQueue(device) }
                            val executors = device.executors
                            val task = TaskRunnable(27, executors, block)
                            executors.taskExecutor.execute(task)
                        }
                        // Returned once the message is queued, whether or not this call scheduled
                        // the drain.
                        ReceiveResult.ACCEPTED
                    } else {
                        ReceiveResult.REJECTED
                    }
                }
                else -> {
                    // Any non-zero mode lands here, e.g. the 1 that primaryConnection is built
                    // with.
                    if (listOf(LinkStatus.LOW, LinkStatus.MEDIUM, LinkStatus.HIGH).contains(device.state.status)) {
                        SimulatedDevice.enqueueMessage(device, header, data, isPrimary = false)
                        if (device.processing.compareAndSet(false, true)) {
                            val block: () -> Unit = { SimulatedDevice.drainQueue(device) }
                            val executors = device.executors
                            val task = TaskRunnable(27, executors, block)
                            executors.taskExecutor.execute(task)
                        }
                        ReceiveResult.ACCEPTED
                    } else {
                        ReceiveResult.REJECTED
                    }
                }
            }
    }
}
