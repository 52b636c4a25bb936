/*
 * Opens the given popup below the clicked view, shifted left by the view's width and down by 20
 * pixels.
 */
package com.mibedor.puppybleclient.fragments

import android.view.View
import android.widget.PopupWindow

class ShowPopupListener(private val window: PopupWindow) : View.OnClickListener {
    override fun onClick(v: View) {
        window.showAsDropDown(v, -v.width, 20)
    }
}
