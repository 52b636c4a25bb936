// Stand-in for Umeng's analytics SDK (com.umeng.analytics.MobclickAgent), which no registry serves:
// it sends nothing anywhere and only logs the calls the app makes.
package com.umeng.analytics

import android.content.Context
import android.util.Log

object MobclickAgent {
    private const val TAG = "MobclickAgent"

    fun onResume(context: Context) {
        Log.d(TAG, "onResume ${context.javaClass.simpleName}")
    }

    fun onPause(context: Context) {
        Log.d(TAG, "onPause ${context.javaClass.simpleName}")
    }

    fun onEvent(context: Context, eventId: String) {
        Log.d(TAG, "onEvent $eventId")
    }
}
