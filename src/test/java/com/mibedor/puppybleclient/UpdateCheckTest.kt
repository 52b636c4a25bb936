/*
 * Robolectric tests run MainActivity's update check against a local server and check what the app
 * does with the answer. launchWithRelease starts a VersionServer on a free loopback port and keeps
 * it in the field so stop() closes it after each test. Each test then waits for the upgrade
 * dialog, the server's request count or log lines, and checks the dialog, the DownloadManager
 * shadow or saved preferences.
 */
package com.mibedor.puppybleclient

import android.app.DownloadManager
import android.content.Context
import android.view.View
import android.widget.TextView
import com.mibedor.puppybleclient.fragments.UpgradeFragment
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import puppy.standin.VersionServer
import java.net.InetAddress
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class UpdateCheckTest {
    /**
     * Stays null in the test that runs its own HttpServer, which is why stop() uses a safe call.
     */
    private var server: VersionServer? = null

    @After
    fun stop() {
        server?.stop()
    }

    /**
     * Only versionCode and forceUpdate vary between tests; the assertions show the app treating
     * 131 as newer and 130 as not.
     */
    private fun launchWithRelease(versionCode: Int, forceUpdate: Int = 0): MainActivity {
        val release = mapOf("versionCode" to versionCode, "version" to "1.4.0", "releaseNote" to "Faster connection",
            "furl" to "http://localhost/puppy.apk", "fsign" to "abc", "forceUpdate" to forceUpdate)
        val server = VersionServer(release = release).start().also { server = it }
        return launch(consented = true, versionServer = "http://localhost:${server.port}/version").get()
    }

    /**
     * Null until the dialog has been added under this tag.
     */
    private fun MainActivity.upgradeDialog() = supportFragmentManager.findFragmentByTag("upgrade_dialog") as UpgradeFragment?

    @Test
    fun newerVersionOffersTheUpgradeAndDownloadsIt() {
        val activity = launchWithRelease(131)
        waitFor("the update dialog") { activity.upgradeDialog() != null }
        val dialog = activity.upgradeDialog()!!.requireView()
        assertEquals("Faster connection", dialog.findViewById<TextView>(R.id.message).text.toString())
        // With forceUpdate at its default of 0, the dialog keeps its cancel button.
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.cancel).visibility)

        dialog.findViewById<View>(R.id.upgrade).performClick()
        idle()
        val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
        assertEquals(1, downloads.requestCount)
        // The download id is read from the "puppy" preferences under "downID"; -1 means nothing
        // was saved.
        val id = app.getSharedPreferences("puppy", Context.MODE_PRIVATE).getLong("downID", -1L)
        assertEquals("http://localhost/puppy.apk", downloads.getRequest(id).let { shadowOf(it).uri.toString() })

        // while that download runs, the next start asks nothing
        shadowOf(downloads.getRequest(id)).status = DownloadManager.STATUS_RUNNING
        // Uses the same server so its request counter can show whether this second start sent a
        // check.
        launch(consented = true, versionServer = "http://localhost:${server!!.port}/version")
        Thread.sleep(300)
        // A count of 1 means only the first launch reached the server.
        assertEquals(1, server!!.requests)
    }

    @Test
    fun forcedUpdateCannotBeCancelled() {
        val activity = launchWithRelease(131, forceUpdate = 1)
        waitFor("the update dialog") { activity.upgradeDialog() != null }
        assertFalse(activity.upgradeDialog()!!.isCancelable)
        assertEquals(View.GONE, activity.upgradeDialog()!!.requireView().findViewById<View>(R.id.cancel).visibility)
    }

    @Test
    fun sameVersionOpensNothing() {
        val activity = launchWithRelease(130)
        // The request count rises when the server gets the request, before the app handles the
        // reply, so the sleep and idle give the reply time to reach the UI.
        waitFor("the check") { server!!.requests == 1 }
        Thread.sleep(300)
        idle()
        assertNull(activity.upgradeDialog())
    }

    @Test
    fun unreadableAnswerCountsAsAFailedCheck() {
        // Port 0 lets the system pick a free port; the 502 body is not JSON.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { exchange ->
            exchange.sendResponseHeaders(502, 0)
            exchange.responseBody.use { it.write("Bad Gateway".toByteArray()) }
        }
        server.start()
        try {
            assertEquals(listOf<Throwable>(), uncaught {
                val activity = launch(consented = true, versionServer = "http://localhost:${server.address.port}/version").get()
                val logs = { ShadowLog.getLogsForTag("CheckVersion").map { it.msg } }
                // Looks only at log lines after the one carrying the raw body, so a "failure" line
                // must come after the body was read.
                waitFor("the failed check") { logs().dropWhile { it != "返回数据Bad Gateway" }.any { it.startsWith("failure") } }
                assertNull(activity.upgradeDialog())
            })
        } finally {
            // In finally so the server closes even when an assertion fails.
            server.stop(0)
        }
    }
}
