// Stand-in for the Puppy device over Wi-Fi (the device itself is not part of this project):
// a TCP receiver on this machine that prints each key event line ("<keyName>,<action>") it gets.
// Run: see README, "Stand-ins".
package puppy.standin

import java.net.InetAddress
import java.net.ServerSocket
import kotlin.concurrent.thread

class WifiReceiver(port: Int = 0, private val onEvent: (String) -> Unit = { println(it) }) {
    val server = ServerSocket(port, 50, InetAddress.getLoopbackAddress())
    val port: Int get() = server.localPort

    fun start() = apply {
        thread(isDaemon = true) {
            while (!server.isClosed) {
                val socket = try { server.accept() } catch (e: Exception) { break }
                thread(isDaemon = true) { socket.getInputStream().bufferedReader().forEachLine(onEvent) }
            }
        }
    }

    fun close() = server.close()
}

fun main(args: Array<String>) {
    val receiver = WifiReceiver(args.firstOrNull()?.toInt() ?: 0).start()
    println("Puppy Wi-Fi receiver on ${receiver.server.inetAddress.hostAddress}:${receiver.port}")
    Thread.currentThread().join()
}
