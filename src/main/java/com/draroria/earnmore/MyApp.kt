/*
 * Sets up the process once: crashes are shown as a long toast, Umeng is pre-initialized, and each
 * move to the background stores the current time through Api.SP. LogUtils output is then switched
 * off for the whole app.
 */
package com.draroria.earnmore

import android.app.Activity
import android.app.Application
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.CrashUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.draroria.earnmore.utils.Api
import com.draroria.earnmore.utils.InitUtils

class MyApp : Application() {
    override fun onCreate() {
        super.onCreate()
        CrashUtils.init {
            showCrashInfo(it)
        }
        InitUtils.umengPreInit(this)
        AppUtils.registerAppStatusChangedListener(object :
            Utils.OnAppStatusChangedListener {
            override fun onForeground(activity: Activity?) {
            }

            override fun onBackground(activity: Activity?) {
                // Foreground events do nothing; only going to the background updates this time.
                Api.SP.setLastSplashTime(System.currentTimeMillis())
            }
        })
        // This runs after setup, so every later LogUtils call in the app is silent.
        LogUtils.getConfig().setLogSwitch(false)
    }

    private fun showCrashInfo(crashInfo: CrashUtils.CrashInfo) {
        ToastUtils.showLong("$crashInfo")
    }
}
