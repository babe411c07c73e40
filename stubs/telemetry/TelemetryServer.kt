// Stand-in for the glasses SDK's telemetry server (no such server is reachable here): it listens on
// this machine's loopback address, answers each POST with 201, and keeps and prints its body.
package telemetry

import com.sun.net.httpserver.HttpServer
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

class TelemetryServer : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The bodies received, in order. */
    val received = CopyOnWriteArrayList<String>()

    /** Where the uploader posts: this server's events path. */
    val url get() = "http://${server.address.hostString}:${server.address.port}/events"

    init {
        server.createContext("/events") { exchange ->
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            received.add(body)
            println("telemetry server received ${exchange.requestMethod} ${exchange.requestURI}: $body")
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_CREATED, -1)
            exchange.close()
        }
        server.start()
    }

    override fun close() = server.stop(0)
}
