/*
 * Property delegate that switches a ControlFragment's on-screen edit mode each time the Boolean is
 * assigned. Entering edit mode shows the cover, border and both drag handles, swaps the resize
 * button to its editing image and calls updateBorder. Leaving it hides the cover and handles and
 * restores the button image. The border stays visible with the normal background only when the
 * control panel's scale is not treated as 1. All view lookups are null-safe, so nothing changes on
 * screen while the fragment has no view.
 */
package com.mibedor.puppybleclient.fragments

import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import com.mibedor.puppybleclient.R
import com.mibedor.puppybleclient.ViewIds
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class EditModeObserver(
    initialValue: Boolean,
    private val fragment: ControlFragment
) : ObservableProperty<Boolean>(initialValue) {

    /**
     * Runs after every assignment, including one that repeats the same value, because beforeChange
     * is not overridden.
     */
    override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
        if (newValue) {
            fragment.view?.findViewById<View>(ViewIds.cover)?.visibility = View.VISIBLE
            fragment.view?.findViewById<View>(ViewIds.border)?.visibility = View.VISIBLE
            fragment.view?.findViewById<ImageView>(ViewIds.dragLeft)?.visibility =
                View.VISIBLE
            fragment.view?.findViewById<ImageView>(ViewIds.dragRight)?.visibility =
                View.VISIBLE
            fragment.view?.findViewById<ImageButton>(ViewIds.btnChangeSize)
                ?.setImageResource(R.drawable.btn_change_size_editting)
            fragment.updateBorder()
        } else {
            fragment.view?.findViewById<View>(ViewIds.cover)?.visibility = View.GONE
            // Falls back to 0f when the view or panel is missing, which leads to the
            // visible-border branch.
            val scale =
                fragment.view?.findViewById<ViewGroup>(ViewIds.controlPanel)?.scaleX ?: 0f
            // toInt truncates, so any scaleX from 1.0 up to below 2.0 hides the border: 1.5
            // becomes 1 and hides it, while 0.8 becomes 0 and keeps it with the normal background.
            if (scale.toInt() == 1) {
                fragment.view?.findViewById<View>(ViewIds.border)?.visibility = View.GONE
            } else {
                fragment.view?.findViewById<View>(ViewIds.border)?.visibility = View.VISIBLE
                fragment.view?.findViewById<View>(ViewIds.border)
                    ?.setBackgroundResource(R.drawable.normal_border)
            }

            fragment.view?.findViewById<ImageView>(ViewIds.dragLeft)?.visibility =
                View.GONE
            fragment.view?.findViewById<ImageView>(ViewIds.dragRight)?.visibility =
                View.GONE
            fragment.view?.findViewById<ImageButton>(ViewIds.btnChangeSize)
                ?.setImageResource(R.drawable.btn_change_size)
        }
    }
}
