// Stand-in for the Umeng analytics SDK: logs pages and events and sends nothing.
package com.umeng.analytics

import android.content.Context
import android.util.Log

object MobclickAgent {
    private const val TAG = "MobclickAgent"

    fun onPageStart(page: String) {
        Log.d(TAG, "onPageStart $page")
    }

    fun onPageEnd(page: String) {
        Log.d(TAG, "onPageEnd $page")
    }

    fun onResume(context: Context) {
        Log.d(TAG, "onResume ${context.javaClass.simpleName}")
    }

    fun onPause(context: Context) {
        Log.d(TAG, "onPause ${context.javaClass.simpleName}")
    }

    fun onEventObject(context: Context, eventId: String, map: Map<String, Any>) {
        Log.d(TAG, "onEventObject $eventId $map")
    }
}
