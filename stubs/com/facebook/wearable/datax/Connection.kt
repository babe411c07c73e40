// Stand-in for the glasses' data connection (the radio link is not available here): one end of a
// link. A message sent on a channel goes out through the transmit function as a header (channel,
// type) and its data; a message handed to [d] came from the far end and goes to the service or the
// open channel of its channel number.
package com.facebook.wearable.datax

import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import receive.ReceiveResult

class Connection(private val transmit: (ByteBuffer, ByteBuffer) -> ReceiveResult) {
    private val services = ConcurrentHashMap<Int, Service>()
    private val channels = ConcurrentHashMap<Int, LocalChannel>()

    /** Offers [service] on this end of the link. */
    fun e(service: Service) {
        services[service.channel] = service
    }

    internal fun open(channel: LocalChannel) {
        channels[channel.id] = channel
    }

    internal fun closed(channel: LocalChannel) {
        channels.remove(channel.id, channel)
    }

    /** Sends [message] on [channel]; throws [DataXException] when the link refuses it. */
    internal fun send(channel: Int, message: TypedBuffer) {
        val header = ByteBuffer.allocate(8).putInt(channel).putInt(message.type)
        header.flip()
        val data = message.data?.duplicate() ?: ByteBuffer.allocate(0)
        if (transmit(header, data) != ReceiveResult.ACCEPTED) throw DataXException("The link refused a message on channel $channel")
    }

    /**
     * Takes a message from the far end. A service answers it on the same channel; an open channel
     * receives it; a message for neither is answered with an error.
     */
    fun d(message: ByteBuffer): ReceiveResult {
        val channel = message.getInt()
        val received = TypedBuffer(message.getInt(), message.slice())
        val service = services[channel]
        val local = channels[channel]
        when {
            service != null -> service.answer(received)?.let { send(channel, it) }
            received.type == TypedBuffer.ERROR -> local?.onError?.invoke(TransportError("No service on channel $channel"))
            local != null -> local.e?.invoke(received)
            else -> send(channel, TypedBuffer(TypedBuffer.ERROR, null))
        }
        return ReceiveResult.ACCEPTED
    }
}
