/*
 * Asks linked glasses for their SoC build over the link and reads the answer.
 */
package app.device.session

import com.facebook.wearable.datax.TypedBuffer
import com.google.protobuf.CodedInputStream
import core.StreamingException
import device.DeviceIdentifier
import device.PeerBuildInfoError
import device.sim.SimulatedDevice
import kotlin.time.Duration
import kotlinx.coroutines.withTimeoutOrNull

class PeerBuildInfoRequester {
    fun parseSocBuildNumber(buffer: TypedBuffer): String? {
        return try {
            // Only type 3 with non-null data is parsed, and every other case gives null, as
            // does any exception.
            if (buffer.type == 3) {
                val byteBuffer = buffer.data
                if (byteBuffer != null) {
                    val buildInfo = try {
                        // Reading drains the buffer's remaining bytes, which moves its
                        // position.
                        val size = byteBuffer.remaining()
                        val bytes = ByteArray(size)
                        byteBuffer.get(bytes)

                        val reader = CodedInputStream.newInstance(bytes, 0, size)
                        var socBuildNumber: String? = null
                        while (!reader.isAtEnd) {
                            val tag = reader.readTag()
                            // Field number 1 holds the string.
                            if (tag ushr 3 == 1) {
                                socBuildNumber = reader.readString()
                            } else {
                                reader.skipField(tag)
                            }
                        }
                        socBuildNumber?.let { PeerBuildInfo(it) }
                    } catch (e: Exception) {
                        null
                    }

                    buildInfo?.socBuildNumber
                } else {
                    null
                }
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    suspend fun awaitResponse(device: SimulatedDevice, id: DeviceIdentifier, timeout: Duration): Result<Any?> {
        // A timeout ends up as the TIMEOUT failure below.
        val response = withTimeoutOrNull(timeout) {
            connectionAttempt(device, id, this@PeerBuildInfoRequester)
        }
        if (response != null) {
            return response
        }
        return Result.failure(StreamingException(PeerBuildInfoError.TIMEOUT, null))
    }
}
