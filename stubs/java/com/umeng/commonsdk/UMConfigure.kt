// Stand-in for the Umeng analytics SDK setup: logs the calls and sends nothing.
package com.umeng.commonsdk

import android.content.Context
import android.util.Log

object UMConfigure {
    const val DEVICE_TYPE_PHONE = 1

    fun setLogEnabled(enabled: Boolean) {
        Log.d("UMConfigure", "setLogEnabled $enabled")
    }

    fun init(context: Context, deviceType: Int, pushSecret: String?) {
        Log.d("UMConfigure", "init deviceType=$deviceType")
    }
}
