package com.mibedor.puppybleclient

import android.view.View
import android.widget.TextView
import com.mibedor.puppybleclient.fragments.ExitAppFragmentDialog
import com.mibedor.puppybleclient.fragments.HelpFragmentArgs
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAppUtils::class])
class IndexScreenTest {
    private fun MainActivity.tips() = (view(R.id.tips_tv) as TextView).text.toString()

    @Test
    fun searchTimesOutToConnectFailedWithHelp() {
        val activity = launch(consented = true).get()
        assertEquals(app.getString(R.string.tips_connecting), activity.tips())
        assertEquals(View.VISIBLE, activity.view(R.id.circle_animator).visibility)

        later(10000)
        assertEquals(app.getString(R.string.connect_fail), activity.tips())
        assertEquals(View.GONE, activity.view(R.id.circle_animator).visibility)
        activity.click(R.id.tips_connect_fail_btn)
        assertEquals(R.id.nav_help, activity.destination)
        assertTrue(HelpFragmentArgs.fromBundle(activity.screen.requireArguments()).isDestinIndex)
    }

    @Test
    fun secondFailureOpensTheExitDialogOnce() {
        val activity = launch(consented = true).get()
        later(16000)
        assertEquals(R.id.fragment_exitapp, activity.destination)
        assertTrue(activity.exitDialogShowing)
        later(20000)
        assertEquals(1, activity.navHost.childFragmentManager.fragments.count { it is ExitAppFragmentDialog })

        activity.click(ViewIds.dialog_cancel)
        assertEquals(R.id.nav_index, activity.destination)
    }

    @Test
    fun leavingRightAfterTheSecondFailureIsHarmless() {
        val controller = launch(consented = true)
        while (controller.get().tips() != app.getString(R.string.connect_fail)) later(100)
        ShadowLog.clear()
        while (ShadowLog.getLogsForTag("IndexFragment").isEmpty()) later(100) // the second failure: the exit dialog is due
        EventBus.getDefault().post(app.getString(R.string.connect_fail)) // and a third right after it
        assertEquals(listOf<Throwable>(), uncaught {
            controller.pause().stop().destroy()
            later(600)
        })
    }

    @Test
    fun exitDialogRetryFinishesAndRelaunches() {
        val activity = launch(consented = true).get()
        later(16000)
        activity.click(ViewIds.dialog_ok)
        assertTrue(activity.isFinishing)
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").any { it.msg == "onEvent retry" })
        waitFor("the relaunch") { ShadowAppUtils.relaunched }
    }
}
