/*
 * A full-screen, transparent dialog that cannot be closed by outside taps. Cancel only dismisses
 * it. OK logs a "retry" analytics event, dismisses the dialog, finishes the activity and then
 * relaunches the app from a global coroutine after 800 ms. Pausing clears MainActivity's
 * exitDialogShowing flag.
 */
package com.mibedor.puppybleclient.fragments

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.blankj.utilcode.util.AppUtils
import com.mibedor.puppybleclient.MainActivity
import com.mibedor.puppybleclient.R
import com.mibedor.puppybleclient.ViewIds
import com.umeng.analytics.MobclickAgent
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 连接蓝牙失败,提示用户
 */
class ExitAppFragmentDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_connecting_failure, container, false)
    }

    /**
     * The cast requires the host to be MainActivity; any other host throws ClassCastException
     * here.
     */
    override fun onPause() {
        super.onPause()
        (activity as MainActivity).exitDialogShowing = false
    }
    /**
     * Window settings are applied in onStart, when the dialog and its window already exist.
     */
    override fun onStart() {
        super.onStart()
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Sets the window attributes to the display's full pixel width and height.
        dialog?.window?.attributes?.width  = requireContext().resources.displayMetrics.widthPixels
        dialog?.window?.attributes?.height = requireContext().resources.displayMetrics.heightPixels
        dialog?.window?.setGravity(Gravity.CENTER)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView?>(ViewIds.dialog_cancel)?.setOnClickListener {
            dismiss()
        }

        view.findViewById<TextView?>(ViewIds.dialog_ok)?.setOnClickListener {
            MobclickAgent.onEvent(requireActivity(), "retry")
            dismiss()
            requireActivity().finish()
            // GlobalScope outlives the activity finished just above, so the delayed relaunch still
            // runs after it is gone.
            GlobalScope.launch {
                delay(800)
                AppUtils.relaunchApp(true)
            }
        }
    }
}
