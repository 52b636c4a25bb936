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
    initialValue2: Boolean,
    private val fragment: ControlFragment
) : ObservableProperty<Boolean>(initialValue2) {

    override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
        val newVisibility = View.VISIBLE
        val goneVisibility = View.GONE
        if (newValue) {
            fragment.view?.findViewById<View>(ViewIds.cover)?.visibility = newVisibility
            fragment.view?.findViewById<View>(ViewIds.border)?.visibility = newVisibility
            fragment.view?.findViewById<ImageView>(ViewIds.dragLeft)?.visibility =
                newVisibility
            fragment.view?.findViewById<ImageView>(ViewIds.dragRight)?.visibility =
                newVisibility
            fragment.view?.findViewById<ImageButton>(ViewIds.btnChangeSize)
                ?.setImageResource(R.drawable.btn_change_size_editting)
            ControlFragment.updateBorderStatic(fragment)
        } else {
            fragment.view?.findViewById<View>(ViewIds.cover)?.visibility = goneVisibility
            val scale =
                fragment.view?.findViewById<ViewGroup>(ViewIds.controlPanel)?.scaleX ?: 0f
            if (scale.toInt() == 1) {
                fragment.view?.findViewById<View>(ViewIds.border)?.visibility = goneVisibility
            } else {
                fragment.view?.findViewById<View>(ViewIds.border)?.visibility = newVisibility
                fragment.view?.findViewById<View>(ViewIds.border)
                    ?.setBackgroundResource(R.drawable.normal_border)
            }

            fragment.view?.findViewById<ImageView>(ViewIds.dragLeft)?.visibility =
                goneVisibility
            fragment.view?.findViewById<ImageView>(ViewIds.dragRight)?.visibility =
                goneVisibility
            fragment.view?.findViewById<ImageButton>(ViewIds.btnChangeSize)
                ?.setImageResource(R.drawable.btn_change_size)
        }
    }
}
