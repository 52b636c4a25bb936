/*
 * Shows a consent text built from six string resources, two of which become tappable links. Each
 * link navigates to the text fragment with a "name" argument of "agreement" or "policy". Accepting
 * sets the "isFirst" preference to false and navigates up. Cancelling, the back key and the
 * back-press handler all finish the hosting activity. onCreateView inflates the layout, then
 * onActivityCreated wires the back handling before initViews fills the view.
 */
package com.mibedor.puppybleclient.fragments

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.findNavController
import com.mibedor.puppybleclient.AppLog
import com.mibedor.puppybleclient.R
import com.mibedor.puppybleclient.ViewIds
import com.mibedor.puppybleclient.utils.PreferenceDelegate

/**
 * 隐私协议对话框
 */
class CustomeDialogFragment : DialogFragment() {

    /**
     * Base span that gives both links the same colour and removes any text shadow; each use
     * supplies its own onClick.
     */
    abstract class LinkSpan : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            //设置文字颜色
            ds.color = Color.parseColor("#5859FF")
            ds.clearShadowLayer()
        }
    }

    private fun initViews() {
        requireView().findViewById<TextView>(ViewIds.dialog_cancel).setOnClickListener {
            finishActivity()
        }

        requireView().findViewById<TextView>(ViewIds.dialog_ok).setOnClickListener {
            // Local delegated property backed by PreferenceDelegate under the key "isFirst" with
            // default true; the assignment below goes through the delegate before the dialog is
            // left.
            var isFirst by PreferenceDelegate(context!!, "isFirst", true)
            isFirst = false
            findNavController().navigateUp()
        }

        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)

        // Outside taps cannot close the dialog, so it is left only through the two buttons or
        // back.
        dialog?.setCanceledOnTouchOutside(false)

        // The back key closes the whole activity, not just the dialog; returning true consumes it,
        // and other keys return false and pass on.
        dialog?.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                finishActivity()
                true
            } else {
                false
            }
        }

        // Only the lengths of these four pieces are used, to place the link spans, so they must
        // match the first four appends below in the same order.
        val content1 = context!!.resources.getString(R.string.dialog_policy_tips1)
        val content2 = context!!.resources.getString(R.string.dialog_agreement)
        val content3 = context!!.resources.getString(R.string.dialog_policy_tips2)
        val content4 = context!!.resources.getString(R.string.dialog_policy)

        val sb = StringBuilder()
            .append(context!!.resources.getString(R.string.dialog_policy_tips1))
            .append(context!!.resources.getString(R.string.dialog_agreement))
            .append(context!!.resources.getString(R.string.dialog_policy_tips2))
            .append(context!!.resources.getString(R.string.dialog_policy))
            .append(context!!.resources.getString(R.string.dialog_policy_tips3))
            .append(context!!.resources.getString(R.string.dialog_policy_tips4))

        val spannableString = SpannableString(sb.toString())

        // Without LinkMovementMethod, taps on the TextView would not reach the ClickableSpan
        // onClick handlers.
        requireView().findViewById<TextView>(ViewIds.dialog_content).movementMethod =
            LinkMovementMethod.getInstance()

        // The agreement link covers [len1, len1+len2); for example, with tips1 of 10 chars and
        // agreement of 6 it spans [10, 16).
        spannableString.setSpan(object : LinkSpan() {
            override fun onClick(widget: View) {
                Bundle().run {
                    putString("name", "agreement")
                    findNavController().navigate(R.id.fragment_text, this)
                }
            }
        }, content1.length, content1.length + content2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // The policy link starts after tips1, agreement and tips2; with lengths 10, 6 and 8 it
        // begins at 24 and runs for the length of the policy string.
        spannableString.setSpan(object : LinkSpan() {
            override fun onClick(widget: View) {
                Bundle().run {
                    putString("name", "policy")
                    findNavController().navigate(R.id.fragment_text, this)
                }
            }
        }, content1.length + content2.length + content3.length, content1.length + content2.length + content3.length + content4.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)


        requireView().findViewById<TextView>(ViewIds.dialog_content).text = spannableString
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Back-press handling is registered before initViews touches the inflated view.
        AppLog.handleBackPress(this) { finishActivity() }
        initViews()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dialog, container, false)
    }

    /**
     * Does nothing when the fragment is detached, because activity is then null.
     */
    internal fun finishActivity() {
        activity?.finish()
    }
}
