package com.mibedor.puppybleclient

import android.bluetooth.BluetoothProfile
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.os.Looper
import android.os.Vibrator
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.mibedor.puppybleclient.fragments.ControlFragment
import com.mibedor.puppybleclient.fragments.ControlFragmentArgs
import com.mibedor.puppybleclient.view.SearchView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLog.LogItem
import org.robolectric.shadows.ShadowNsdManager
import puppy.standin.WifiReceiver
import java.net.InetAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DeviceLinkTest {
    /**
     * Text of the connection-state label.
     */
    private fun MainActivity.state() = (view(R.id.connectedStateName) as TextView).text.toString()

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun bleDeviceIsFoundConnectedAndGetsKeys() {
        val device = puppyBle("Puppy M1", "00:11:22:33:44:55")
        val activity = launch(consented = true).get()
        val gatt = acceptGatt(device)

        val args = ControlFragmentArgs.fromBundle((activity.screen as ControlFragment).requireArguments())
        // 258 is BleClientService.BLE.
        assertEquals(258, args.connectType)
        assertEquals("Puppy M1", args.connectName)
        assertEquals(app.getString(R.string.connected), activity.state())

        // a finger reaches the key through its word: the key shows pressed and gets the release too
        val volumeUp = activity.view(R.id.volumeUp)
        val key = volumeUp.parent as View
        activity.touch(key, MotionEvent.ACTION_DOWN)
        // Each key sends "code,action": action 0 on press, 1 on release.
        assertEquals("24,0", gatt.written())
        assertTrue(volumeUp.isPressed)
        // A press also vibrates for 10 ms.
        assertEquals(10L, shadowOf(app.getSystemService(Vibrator::class.java)).milliseconds)
        activity.touch(key, MotionEvent.ACTION_UP)
        assertEquals("24,1", gatt.written())

        // the direction pad's centre, once the pad has been drawn
        val pad = activity.view(R.id.direction)
        // The pad is drawn into an off-screen bitmap before it is touched.
        pad.draw(Canvas(Bitmap.createBitmap(pad.width, pad.height, Bitmap.Config.ARGB_8888)))
        // The centre sends 23; a point 10 px above the bottom edge sends 20.
        activity.touch(pad, MotionEvent.ACTION_DOWN, pad.width / 2f, pad.height / 2f)
        assertEquals("23,0", gatt.written())
        activity.touch(pad, MotionEvent.ACTION_DOWN, pad.width / 2f, pad.height - 10f)
        assertEquals("20,0", gatt.written())
    }

    @Test
    fun wifiDeviceIsResolvedConnectedAndGetsKeys() {
        // Each line the receiver reads is queued, so assertions can poll it with a timeout.
        val lines = LinkedBlockingQueue<String>()
        val receiver = WifiReceiver { lines.add(it) }.start()
        try {
            val activity = launch(consented = true).get()
            val nsd = Shadow.extract<ShadowNsdManager>(app.getSystemService(Context.NSD_SERVICE) as NsdManager)
            val found = NsdServiceInfo().apply { serviceName = "Puppy C1"; serviceType = BleClientService.SERVICE_TYPE }
            // The service's NSD listeners are driven by hand: found first, then resolved to
            // loopback and the receiver's port.
            nsd.getDiscoveryListeners(BleClientService.SERVICE_TYPE)!!.forEach { it.onServiceFound(found) }
            val resolved = NsdServiceInfo().apply { serviceName = "Puppy C1"; host = InetAddress.getLoopbackAddress(); port = receiver.port }
            nsd.getResolveListeners(found)!!.forEach { it.onServiceResolved(resolved) }
            waitFor("the control screen") { activity.screen is ControlFragment }

            activity.touch(activity.view(R.id.power), MotionEvent.ACTION_DOWN)
            assertEquals("26,0", lines.poll(5, TimeUnit.SECONDS))
            // Five seconds after the key press, the line "Ok,0" is expected.
            later(5000)
            assertEquals("Ok,0", lines.poll(5, TimeUnit.SECONDS))
        } finally {
            receiver.close()
        }
    }

    @Test
    fun searchWithTwoDevicesLetsTheUserSwitch() {
        val first = puppyBle("Puppy M1", "00:11:22:33:44:55")
        val second = puppyBle("Puppy K1", "00:11:22:33:44:66")
        val activity = launch(consented = true).get()
        // Only the first device found gets a GATT connection. The other is the one the user
        // switches to.
        val (connected, other) = listOf(first, second).partition { shadowOf(it).bluetoothGatts.isNotEmpty() }
        acceptGatt(connected.single())
        // Ending the 10 s search shows the device selection.
        later(10000)

        assertEquals(View.VISIBLE, activity.view(R.id.selection).visibility)
        activity.click(R.id.currentName)
        val list = shadowOf(app).latestPopupWindow.contentView as ListView
        val position = (0 until list.adapter.count).single { list.adapter.getItem(it) == other.single().name }
        list.performItemClick(null, position, position.toLong())
        idle()
        // Picking another device starts a new connection, so the state reads connecting.
        assertEquals(app.getString(R.string.connecting), activity.state())
        val picked = other.single().name
        assertEquals(picked, (activity.view(R.id.currentName) as TextView).text.toString())

        // A null name at connect time must leave the picked name shown and raise no EventBus error
        // in ControlFragment.
        shadowOf(other.single()).setName(null) // its name is not known when it connects
        val gatt = acceptGatt(other.single())
        assertEquals(app.getString(R.string.connected), activity.state())
        assertEquals(picked, (activity.view(R.id.currentName) as TextView).text.toString())
        assertEquals(listOf<LogItem>(), ShadowLog.getLogsForTag("EventBus").filter { it.type == Log.ERROR && "ControlFragment" in it.msg })
        activity.touch(activity.view(R.id.home), MotionEvent.ACTION_DOWN)
        // The home key sends "3,0" over the new link.
        assertEquals("3,0", gatt.written())
    }

    @Test
    fun droppedLinkShowsUnconnectedAndTheSecondDropOffersExit() {
        val device = puppyBle("Puppy M1", "00:11:22:33:44:55")
        val activity = launch(consented = true).get()
        acceptGatt(device)
        // After a drop, the type is NONE (256) while the last type stays BLE (258).
        drop(device)
        idle()
        assertEquals(app.getString(R.string.unconnected), activity.state())
        assertEquals(256, activity.getBleService()!!.getConnectType())
        assertEquals(258, activity.getBleService()!!.getLastConnectType())

        // Once the search window has passed, a new search reconnects. A second drop opens the exit
        // dialog after 600 ms.
        later(10000)
        activity.onHelpFinished()
        idle()
        acceptGatt(device)
        drop(device)
        later(600)
        assertEquals(R.id.fragment_exitapp, activity.destination)
    }

    @Test
    fun namelessDeviceStillOpensTheControlScreen() {
        val device = puppyBle("Puppy M1", "00:11:22:33:44:55")
        val activity = launch(consented = true).get()
        shadowOf(device).setName(null)
        acceptGatt(device)
        assertTrue(activity.screen is ControlFragment)
    }

    @Test
    fun screenClosingRightAfterADropIsHarmless() {
        // the drop's screen update is still queued
        var device = puppyBle("Puppy M1", "00:11:22:33:44:55")
        var controller = launch(consented = true)
        acceptGatt(device)
        drop(device)
        // Only the drop's first queued task runs before the activity is destroyed, so the rest of
        // its updates are still pending.
        shadowOf(Looper.getMainLooper()).runOneTask()
        controller.pause().stop().destroy()
        idle()

        // the exit dialog after a second drop is still due
        device = puppyBle("Puppy M1", "00:11:22:33:44:66")
        controller = launch(consented = true)
        acceptGatt(device)
        drop(device)
        later(10000)
        controller.get().onHelpFinished()
        idle()
        acceptGatt(device)
        drop(device)
        idle()
        // Destroying the activity before the exit dialog's delay must throw nothing.
        assertEquals(listOf<Throwable>(), uncaught {
            controller.pause().stop().destroy()
            later(600)
        })
    }

    @Test
    fun failedConnectionPostsConnectFail() {
        val device = puppyBle("Puppy M1", "00:11:22:33:44:55")
        val activity = launch(consented = true).get()
        val search = activity.view(R.id.circle_animator) as SearchView
        search.draw(Canvas(Bitmap.createBitmap(search.width, search.height, Bitmap.Config.ARGB_8888)))
        // Status 133 with a disconnect before any service discovery takes the failed-connection
        // path.
        shadowOf(device).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED)
        // Runs queued tasks one by one until the search view hides, then checks both animations
        // have stopped.
        while (search.visibility == View.VISIBLE) shadowOf(Looper.getMainLooper()).runOneTask()
        assertFalse(search.animator.isRunning || search.animatorTwo.isRunning)
        idle()
        // A failed connection leaves the index screen showing the connect_fail tip and its group.
        assertEquals(R.id.nav_index, activity.destination)
        assertEquals(app.getString(R.string.connect_fail), (activity.view(R.id.tips_tv) as TextView).text.toString())
        assertEquals(View.VISIBLE, activity.view(R.id.group_connect_fail).visibility)
    }
}
