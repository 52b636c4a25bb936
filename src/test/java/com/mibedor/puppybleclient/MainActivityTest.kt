package com.mibedor.puppybleclient

import android.widget.TextView
import com.mibedor.puppybleclient.fragments.CustomeDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun firstStartShowsConsentDialog() {
        val activity = launch().get()
        assertEquals(R.id.fragment_custome, activity.destination)
        val dialog = activity.top as CustomeDialogFragment
        assertTrue(dialog.dialog!!.isShowing)
        val text = activity.view(ViewIds.dialog_content) as TextView
        assertTrue(text.text.startsWith(app.getString(R.string.dialog_policy_tips1)))
        assertTrue(text.text.contains(app.getString(R.string.dialog_policy)))
    }
}
