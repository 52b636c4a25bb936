package com.mibedor.puppybleclient

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.mibedor.puppybleclient.fragments.HelpFragmentArgs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ControlScreenTest {
    /** A consented start that connects to a BLE Puppy device and so opens the control screen. */
    private fun controlScreen(): MainActivity {
        val device = puppyBle("Puppy M1", "00:11:22:33:44:55")
        // The control screen only opens once acceptGatt has completed the BLE connection.
        return launch(consented = true).get().also { acceptGatt(device) }
    }

    @Test
    fun sizeButtonTogglesEditModeAndHandlesResizeWithinLimits() {
        val activity = controlScreen()
        val panel = activity.view(ViewIds.controlPanel)
        val editViews = listOf(ViewIds.cover, ViewIds.border, ViewIds.dragLeft, ViewIds.dragRight).map { activity.view(it) }
        activity.click(ViewIds.btnChangeSize)
        editViews.forEach { assertEquals(View.VISIBLE, it.visibility) }

        val handle = activity.view(ViewIds.dragRight)
        activity.touch(handle, MotionEvent.ACTION_DOWN, 20f)
        // Dragging the right handle left by 20% of the panel width shrinks the scale into
        // 0.7..0.9.
        activity.touch(handle, MotionEvent.ACTION_MOVE, 20f - panel.width * 0.2f)
        assertTrue(panel.scaleX in 0.7f..0.9f)
        // A far drag is clamped at the lower limit of 0.7.
        activity.touch(handle, MotionEvent.ACTION_MOVE, -10f * panel.width)
        assertEquals(0.7f, panel.scaleX)
        // Moving back to the start point leaves the clamped scale at 0.7.
        activity.touch(handle, MotionEvent.ACTION_MOVE, 20f)
        assertEquals(0.7f, panel.scaleX)
        // Width and height always scale together.
        assertEquals(panel.scaleX, panel.scaleY)

        // Leaving edit mode hides the cover but keeps the border visible.
        activity.click(ViewIds.btnChangeSize)
        assertEquals(View.GONE, activity.view(ViewIds.cover).visibility)
        assertEquals(View.VISIBLE, activity.view(ViewIds.border).visibility)
        activity.click(ViewIds.btnChangeSize)
        activity.touch(handle, MotionEvent.ACTION_DOWN, 20f)
        // A far drag the other way is clamped at the upper limit of 1.
        activity.touch(handle, MotionEvent.ACTION_MOVE, 10f * panel.width)
        assertEquals(1f, panel.scaleX)

        // Five seconds later the edit views hide on their own.
        later(5000)
        assertEquals(View.GONE, activity.view(ViewIds.cover).visibility)
        assertEquals(View.GONE, activity.view(ViewIds.dragRight).visibility)
    }

    @Test
    fun firstUseGuideHasTwoStepsAndIsShownOnce() {
        val activity = controlScreen()
        val guide = activity.view(R.id.guideParent)
        assertEquals(View.VISIBLE, guide.visibility)
        activity.click(R.id.guideBtn)
        // After the first step the button reads "known".
        assertEquals(app.getString(R.string.known), (activity.view(R.id.guideBtn) as Button).text.toString())
        activity.click(R.id.guideBtn)
        assertEquals(View.GONE, guide.visibility)
        // The stored "isFirst" flag is what keeps the guide away on the next launch.
        assertFalse(app.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("isFirst", true))

        assertEquals(View.GONE, controlScreen().view(R.id.guideParent).visibility)
    }

    @Test
    fun whatsNewOpensOncePerVersion() {
        val activity = controlScreen()
        // The upgrade screen opens first on the control screen. A second launch of the same
        // version goes straight to control.
        assertEquals(R.id.fragment_upgrade, activity.destination)
        activity.click(ViewIds.btn_know)
        assertEquals(R.id.nav_control, activity.destination)

        assertEquals(R.id.nav_control, controlScreen().destination)
    }

    @Test
    fun menuOpensHelpAndTheAboutScreen() {
        val activity = controlScreen()
        activity.click(ViewIds.btn_know)
        activity.click(R.id.control_help)
        val menu = shadowOf(app).latestPopupWindow
        assertTrue(menu.isShowing)
        menu.contentView.findViewById<View>(R.id.menu_agreements).performClick()
        idle()
        assertEquals(R.id.fragment_setting, activity.destination)
        assertEquals("1.3.0.S", (activity.view(ViewIds.version) as TextView).text.toString())
        activity.click(ViewIds.close)
        assertEquals(R.id.nav_control, activity.destination)

        activity.click(R.id.control_help)
        menu.contentView.findViewById<View>(R.id.menu_connect).performClick()
        idle()
        assertEquals(R.id.nav_help, activity.destination)
        // Opened from the menu, help is not the index version. Two confirms lead back to control.
        assertFalse(HelpFragmentArgs.fromBundle(activity.screen.requireArguments()).isDestinIndex)
        activity.click(R.id.help_confirm)
        activity.click(R.id.help_confirm)
        assertEquals(R.id.nav_control, activity.destination)
    }

    @Test
    fun backOnTheControlScreenFinishes() {
        val activity = controlScreen()
        activity.click(ViewIds.btn_know)
        // Back on the control screen finishes the activity rather than navigating.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
