package com.mibedor.puppybleclient.fragments

import android.view.View
import androidx.appcompat.widget.ListPopupWindow

/**
 * Opens the given popup on every click of the view it is set on.
 */
class ShowListPopupListener(private val popup: ListPopupWindow) : View.OnClickListener {
    override fun onClick(v: View) {
        popup.show()
    }
}
