// Stand-in for Umeng's analytics SDK (com.umeng.analytics.MobclickAgent), which no registry serves:
// it sends nothing anywhere and only logs the calls the app makes.
package com.umeng.analytics

import android.content.Context
import android.util.Log

object MobclickAgent {
    private const val TAG = "MobclickAgent"

    @JvmStatic
    fun onResume(context: Context) {
        Log.d(TAG, "onResume ${context.javaClass.simpleName}")
    }

    @JvmStatic
    fun onPause(context: Context) {
        Log.d(TAG, "onPause ${context.javaClass.simpleName}")
    }

    @JvmStatic
    fun onEvent(context: Context, eventId: String) {
        Log.d(TAG, "onEvent $eventId")
    }
}
