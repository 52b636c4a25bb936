// Replacement for the network library's VersionApi, which no registry serves: it sends the update
// check's params to the version server with OkHttp and hands the response to the callback.
// The server's address is the setting `puppy.versionServer` (a system property), by default this machine.
package lib.network.api

import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

object VersionApi {
    var url: String = System.getProperty("puppy.versionServer", "http://localhost:8080/version")

    private val client = OkHttpClient()

    fun requestVersion(params: Map<String, String>, callback: Callback) {
        val body = FormBody.Builder().apply { params.forEach { (k, v) -> add(k, v) } }.build()
        client.newCall(Request.Builder().url(url).post(body).build()).enqueue(callback)
    }
}
