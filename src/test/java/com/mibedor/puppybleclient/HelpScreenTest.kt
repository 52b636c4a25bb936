package com.mibedor.puppybleclient

import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mibedor.puppybleclient.fragments.HelpWithMobileFragmentArgs
import com.mibedor.puppybleclient.toast.showToast
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HelpScreenTest {
    /** A consented start whose search finds nothing: "connect failed", then the help button. */
    private fun helpFromIndex(): MainActivity {
        val activity = launch(consented = true).get()
        later(10000)
        activity.click(R.id.tips_connect_fail_btn)
        return activity
    }

    private fun MainActivity.page() =
        ((view(R.id.help_recyclerview) as RecyclerView).layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

    private fun MainActivity.checked(id: Int) = (view(id) as RadioButton).isChecked

    @Test
    fun modelPagesFollowTheRadioButtonsAndBack() {
        val activity = helpFromIndex()
        activity.click(R.id.radio_two)
        later(1000)
        assertEquals(1, activity.page())

        (activity.view(R.id.help_recyclerview) as RecyclerView).smoothScrollToPosition(2)
        later(1000)
        assertTrue(activity.checked(R.id.radio_three))
    }

    @Test
    fun confirmShowsTheChosenModelsStepsThenSearchesAgain() {
        val activity = helpFromIndex()
        activity.click(R.id.radio_three)
        activity.click(R.id.help_confirm)
        assertEquals(R.id.nav_helpWithMobile, activity.destination)
        assertEquals(514, HelpWithMobileFragmentArgs.fromBundle(activity.screen.requireArguments()).type)
        fun title() = (activity.view(R.id.help_title) as TextView).text.toString()
        assertEquals(app.getString(R.string.help_k1_1_title), title())
        activity.click(R.id.radio_two)
        assertEquals(app.getString(R.string.help_m1_2_title), title())
        activity.click(R.id.radio_one)
        assertEquals(app.getString(R.string.help_k1_1_title), title())

        activity.click(R.id.help_confirm)
        assertEquals(R.id.nav_index, activity.destination)
        assertTrue(activity.getBleService()!!.isDiscovering())
    }

    @Test
    fun backAndCloseGoBack() {
        val activity = helpFromIndex()
        activity.click(R.id.help_confirm)
        assertEquals(R.id.nav_helpWithMobile, activity.destination)
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals(R.id.nav_help, activity.destination)
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals(R.id.nav_index, activity.destination)

        activity.click(R.id.tips_connect_fail_btn)
        activity.click(R.id.help_close)
        assertEquals(R.id.nav_index, activity.destination)

        // however often its view was rebuilt, the index screen follows each navigation once
        ShadowLog.clear()
        activity.click(R.id.tips_connect_fail_btn)
        assertEquals(1, ShadowLog.getLogsForTag("PuppyBleClient").count { it.msg.startsWith("onActivityCreated: Destination") })
    }

    @Test
    fun toastReusesOneToast() {
        app.showToast("first")
        val toast = ShadowToast.getLatestToast()
        app.showToast("second")
        assertSame(toast, ShadowToast.getLatestToast())
        assertEquals("second", ShadowToast.getTextOfLatestToast())
    }
}
