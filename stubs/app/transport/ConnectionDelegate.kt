// Stand-in for the glasses SDK's delegate through which the native connection service opens and
// closes links (the SDK is not available here).
package app.transport

import app.connection.ConnectionFactory

class ConnectionDelegate(private val factory: ConnectionFactory) {
    fun open() = factory.open()

    fun close() = factory.close()
}
