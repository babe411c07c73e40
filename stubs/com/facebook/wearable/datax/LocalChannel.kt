// Stand-in for the glasses' data channels (the radio link is not available here): a channel that
// this end opens on a connection, the service that answers on a channel at the other end, and the
// typed messages between them.
package com.facebook.wearable.datax

import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicBoolean

/** A message of [type] with its [data]. */
class TypedBuffer(val type: Int, val data: ByteBuffer?) {
    val length: Int get() = data?.remaining() ?: 0

    companion object {
        /** The type of the link's answer to a message that nothing at the far end takes. */
        const val ERROR = -1
    }
}

/** An error that the link reports on a channel. */
class TransportError(message: String) : Exception(message)

/** Thrown when the link refuses a message. */
class DataXException(message: String) : Exception(message)

/** Answers the messages that arrive on [channel]; a null answer sends nothing back. */
open class Service(val channel: Int) {
    open fun answer(request: TypedBuffer): TypedBuffer? = null
}

/** Channel [id] on [connection], open until [close]. */
class LocalChannel(private val connection: Connection, val id: Int) : AutoCloseable {
    /** Receives each message from the far end. */
    var e: ((TypedBuffer) -> Any?)? = null

    /** Told of an error on the channel. */
    var onError: ((TransportError) -> Any?)? = null

    /** Told once when the channel closes. */
    var onClosed: (() -> Unit)? = null

    private val open = AtomicBoolean(true)

    init {
        connection.open(this)
    }

    /** Sends [message]; throws IllegalStateException once closed. */
    fun d(message: TypedBuffer) {
        check(open.get()) { "Channel $id is closed" }
        connection.send(id, message)
    }

    override fun close() {
        if (open.compareAndSet(true, false)) {
            connection.closed(this)
            onClosed?.invoke()
        }
    }
}
