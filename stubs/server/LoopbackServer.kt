// Part of the local stand-ins for the servers the program talks to (the landscape server, the
// comments server): a small HTTP server on the loopback address, on a port the system picks.
package server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress

open class LoopbackServer {
    private val server: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The server's address, for the setting that points the program at it. */
    val url: String
        get() {
            val host = server.address.address.hostAddress
            return "http://${if (':' in host) "[$host]" else host}:${server.address.port}"
        }

    protected fun handle(path: String, handler: (HttpExchange) -> Unit) {
        server.createContext(path) { exchange ->
            exchange.use { handler(it) }
        }
    }

    protected fun send(exchange: HttpExchange, status: Int, body: ByteArray, contentType: String) {
        exchange.responseHeaders.add("Content-Type", contentType)
        exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) exchange.responseBody.write(body)
    }

    fun start(): LoopbackServer {
        server.start()
        return this
    }

    fun stop() {
        server.stop(0)
    }
}
