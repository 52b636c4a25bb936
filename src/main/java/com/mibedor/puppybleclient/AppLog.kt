package com.mibedor.puppybleclient

import android.util.Log
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment

/**
 * 日志与返回键处理
 */
object AppLog {
    private const val TAG = "PuppyBleClient"

    fun log(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun log(msg: String) = log(TAG, msg)

    fun debug(msg: String) {
        Log.d(TAG, msg)
    }

    /**
     * A null name becomes an empty string, so callers can show or compare it without a null check.
     */
    fun displayName(name: String?): String = name ?: ""

    // 返回键只在 fragment 处于前台时交给 block 处理
    fun handleBackPress(fragment: Fragment, block: () -> Unit) {
        // With the fragment as lifecycle owner, the callback is removed automatically when the
        // fragment is destroyed.
        fragment.requireActivity().onBackPressedDispatcher.addCallback(fragment, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = block()
        })
    }
}
