/*
 * A full-screen dialog fragment shows the fragment_upgrade layout, and tapping either the
 * container or the btn_know view pops the navigation back stack to close it. onStart sizes and
 * styles the window because the dialog exists by then. Click wiring waits for onViewCreated, once
 * the inflated view is available.
 */
package com.mibedor.puppybleclient.fragments

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.findNavController
import com.mibedor.puppybleclient.R
import com.mibedor.puppybleclient.ViewIds

class UpgradeSystemFragmentDialog : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_upgrade, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Touches outside the window are ignored, so only the two tap targets below close the
        // dialog.
        dialog?.setCanceledOnTouchOutside(false)
        // A transparent window background lets the layout supply its own backdrop instead of the
        // default dialog frame.
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // 设置弹框 宽高
        dialog?.window?.attributes?.width =
            requireContext().resources.displayMetrics.widthPixels
        dialog?.window?.attributes?.height =
            requireContext().resources.displayMetrics.heightPixels
        dialog?.window?.setGravity(Gravity.CENTER)


    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ConstraintLayout>(ViewIds.container)!!.setOnClickListener {
            findNavController().navigateUp()
        }
        requireView().findViewById<TextView>(ViewIds.btn_know)!!.setOnClickListener {
            findNavController().navigateUp()
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
