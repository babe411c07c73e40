// Stand-in for the glasses' media pipeline connection service (the native library is not available
// here): the link a stream session runs over, opened and closed through the SDK's delegate.
package com.facebook.wearable.mediastream.sessionx.services.connection.jni

import app.transport.ConnectionDelegate

class ConnectionServiceHybrid(private val delegate: ConnectionDelegate) {
    fun open() = delegate.open()

    fun close() = delegate.close()
}
