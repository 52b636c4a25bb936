package com.mibedor.puppybleclient

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.nsd.NsdManager
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.widget.TextView
import com.mibedor.puppybleclient.fragments.CustomeDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothLeScanner
import org.robolectric.shadows.ShadowNsdManager

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private fun MainActivity.consentText() = view(ViewIds.dialog_content) as TextView

    @Test
    fun firstStartShowsConsentDialog() {
        val activity = launch().get()
        assertEquals(R.id.fragment_custome, activity.destination)
        val dialog = activity.top as CustomeDialogFragment
        assertTrue(dialog.dialog!!.isShowing)
        val text = activity.consentText()
        assertTrue(text.text.startsWith(app.getString(R.string.dialog_policy_tips1)))
        assertTrue(text.text.contains(app.getString(R.string.dialog_policy)))
    }

    @Test
    fun agreeingStoresConsentAndStartsTheSearch() {
        val activity = launch().get()
        assertNull(activity.getBleService())
        activity.click(ViewIds.dialog_ok)
        assertEquals(R.id.nav_index, activity.destination)
        assertFalse(app.getSharedPreferences("puppy", Context.MODE_PRIVATE).getBoolean("isFirst", true))
        assertTrue(activity.getBleService()!!.isDiscovering())
        assertEquals(app.getString(R.string.tips_connecting), (activity.view(R.id.tips_tv) as TextView).text.toString())

        assertEquals(R.id.nav_index, launch().get().destination)
    }

    @Test
    fun searchWaitsForThePermissions() {
        val activity = launch(consented = true, granted = false).get()
        assertNull(activity.getBleService())
        val request = shadowOf(activity).lastRequestedPermission
        assertTrue(Manifest.permission.BLUETOOTH_SCAN in request.requestedPermissions)
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))
        assertTrue(activity.getBleService()!!.isDiscovering())
    }

    @Test
    fun deniedBluetoothSearchesOverWifiOnly() {
        shadowOf(bluetoothAdapter).setEnabled(true)
        val activity = launch(consented = true, granted = false).get()
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        assertTrue(Shadow.extract<ShadowBluetoothLeScanner>(bluetoothAdapter.bluetoothLeScanner).scanCallbacks.isEmpty())
        val nsd = Shadow.extract<ShadowNsdManager>(app.getSystemService(Context.NSD_SERVICE) as NsdManager)
        assertEquals(1, nsd.getDiscoveryListeners(BleClientService.SERVICE_TYPE)!!.size)
    }

    @Test
    fun disagreeOrBackFinishes() {
        val activity = launch().get()
        activity.click(ViewIds.dialog_cancel)
        assertTrue(activity.isFinishing)

        val again = launch().get()
        (again.top as CustomeDialogFragment).dialog!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertTrue(again.isFinishing)
    }

    @Test
    fun linksOpenTheAgreementAndThePolicy() {
        val activity = launch().get()
        for ((link, first) in listOf(0 to "Puppy User Agreement", 1 to "Puppy Privacy Policy")) {
            val text = activity.consentText()
            (text.text as Spanned).getSpans(0, text.text.length, ClickableSpan::class.java)[link].onClick(text)
            idle()
            assertEquals(R.id.fragment_text, activity.destination)
            assertTrue((activity.view(R.id.text) as TextView).text.startsWith(first))

            activity.onBackPressedDispatcher.onBackPressed()
            idle()
            assertEquals(R.id.fragment_custome, activity.destination)
        }
        assertNull(activity.getBleService())
    }
}
