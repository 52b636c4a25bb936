/*
 * Reports every touch event as handled, so the view's own touch handling never receives it.
 */
package com.mibedor.puppybleclient.fragments

import android.view.MotionEvent
import android.view.View

class ConsumeTouchListener : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return true
    }
}
