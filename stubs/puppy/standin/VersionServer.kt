// Stand-in for the app's version server (not part of this project): a small HTTP server on this
// machine that answers every update check with the newest release it is given.
// Run: see README, "Stand-ins".
package puppy.standin

import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress

class VersionServer(port: Int = 0, private val release: Map<String, Any>) {
    val server: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    val port: Int get() = server.address.port
    var requests = 0

    fun start() = apply {
        server.createContext("/") { exchange ->
            requests++
            val body = JSONObject().put("data", JSONObject(release)).toString().toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    fun stop() = server.stop(0)
}

// args: port versionCode version releaseNote furl [forceUpdate]
fun main(args: Array<String>) {
    val release = mapOf(
        "versionCode" to args[1].toInt(), "version" to args[2], "releaseNote" to args[3],
        "furl" to args[4], "fsign" to "", "forceUpdate" to (args.getOrNull(5)?.toInt() ?: 0)
    )
    val server = VersionServer(args[0].toInt(), release).start()
    println("Version server on http://localhost:${server.port}/version")
}
