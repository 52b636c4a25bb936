package com.mibedor.puppybleclient.fragments

import android.view.View
import androidx.appcompat.widget.ListPopupWindow as j0

class DismissPopupListener2(private val popup: j0) : View.OnClickListener {
    override fun onClick(v: View) {
        popup.show()
    }
}
