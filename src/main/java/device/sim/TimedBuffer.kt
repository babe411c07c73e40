package device.sim

import java.nio.ByteBuffer

/** A received message waiting to be forwarded, stamped with the time it was queued. */
data class TimedBuffer(
    val buffer: ByteBuffer,
    val primary: Boolean,
    val timestamp: Long = System.nanoTime(),
)
