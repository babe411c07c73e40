// Stand-in for the glasses SDK's factory of a stream session's links (the radio link is not available
// here): a link runs the device session it is opened on.
package app.connection

import app.provider.Provider
import link.DeviceSession

class ConnectionFactory(services: Provider, private val device: DeviceSession) {
    fun open() = device.start()

    fun close() = device.stop()
}
