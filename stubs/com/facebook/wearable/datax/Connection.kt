// Stand-in for the glasses' data connection (the radio link is not available here): a message
// handed to [d] goes to the connection's receiver, split into an empty header and the data.
package com.facebook.wearable.datax

import java.nio.ByteBuffer
import receive.ReceiveResult

class Connection(private val receiver: (ByteBuffer, ByteBuffer) -> ReceiveResult) {
    fun d(message: ByteBuffer): ReceiveResult = receiver(ByteBuffer.allocate(0), message)
}
