/*
 * Reports each pause and resume of a fragment to the Umeng analytics agent, using the hosting
 * activity.
 */
package com.mibedor.puppybleclient.fragments

import androidx.fragment.app.Fragment
import com.umeng.analytics.MobclickAgent

open class BaseFragment : Fragment() {
    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(requireActivity())
    }
    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(requireActivity())
    }
}
