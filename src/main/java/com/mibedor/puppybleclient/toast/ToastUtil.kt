/*
 * Shows a toast from any Context, reusing one shared Toast and only swapping its text on repeated
 * calls, except on Android 9.
 */
package com.mibedor.puppybleclient.toast

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.widget.Toast

/**
 * Bound to the Context of the first call; later calls only run setText, so their duration is
 * ignored.
 */
private var lastToast: Toast? = null
//复用同一个 Toast，连续调用时只更新文字
@SuppressLint("ShowToast")
fun Context.showToast(string: String, duration: Int = Toast.LENGTH_LONG) {
     if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
        //Android 9 上每次新建 Toast
        Toast.makeText(this, string, duration).show()
    } else {
        if (lastToast == null) {
            lastToast = Toast.makeText(this, string , duration)
        } else {
            lastToast?.setText(string)
        }
        lastToast?.show()
    }
}
