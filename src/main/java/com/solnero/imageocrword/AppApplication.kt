/*
 * Application class that stores itself in a companion slot on creation, installs multidex, then
 * initializes the UMConfigure SDK for phone devices with logging enabled. The remaining fields are
 * mutable process-wide state.
 */
package com.solnero.imageocrword

import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import com.umeng.commonsdk.UMConfigure

class AppApplication : MultiDexApplication() {

    var screenWidth: Int = 0
    var screenHeigh: Int = 0

    var isRefreshServerTime: Boolean = false



    var isRefreshToken: Boolean = false

    companion object {
        private var instace: AppApplication? = null

        /**
         * Returns null until onCreate has run and stored the instance.
         */
        fun instance(): AppApplication? {
            return instace
        }
    }



    override fun onCreate() {
        super.onCreate()
        instace=this
        //多分包
        MultiDex.install(this)
        initUmeng()

    }


    fun initUmeng() {
        //设置LOG开关
        UMConfigure.setLogEnabled(true)
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null)
    }
}
