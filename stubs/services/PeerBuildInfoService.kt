// Stand-in for the simulated glasses' peer-build-info service (the glasses' firmware is not
// available here): on its channel it answers a type-1 request with a type-3 message whose field 1
// holds the glasses' SoC build.
package services

import com.facebook.wearable.datax.Service
import com.facebook.wearable.datax.TypedBuffer
import com.google.protobuf.CodedOutputStream
import java.nio.ByteBuffer

class PeerBuildInfoService(channel: Int, val socBuildNumber: String) : Service(channel) {
    override fun answer(request: TypedBuffer): TypedBuffer? {
        if (request.type != 1) return null
        val bytes = ByteArray(CodedOutputStream.computeStringSize(1, socBuildNumber))
        CodedOutputStream.newInstance(bytes).writeString(1, socBuildNumber)
        return TypedBuffer(3, ByteBuffer.wrap(bytes))
    }
}
