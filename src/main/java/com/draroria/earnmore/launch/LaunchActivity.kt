/*
 * Runs the app's first screen in a fixed order: consent, SDK setup, an optional device check, the
 * ad config request and the splash ad, ending in MainActivity. Each step starts only after the one
 * before is accepted or done, and refusing the agreement or the device check finishes the
 * activity. Both outcomes of the ad config request are posted back to the main thread, and both go
 * on to open the splash.
 */
package com.draroria.earnmore.launch

import android.content.Intent
import android.view.ViewGroup
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.draroria.earnmore.MainActivity
import com.draroria.earnmore.R
import com.draroria.earnmore.base.BaseActivity
import com.draroria.earnmore.dialog.NormalDialog
import com.draroria.earnmore.dialog.TempLoginDialog
import com.draroria.earnmore.entity.AdConfigEntity
import com.draroria.earnmore.entity.BaseEntity
import com.draroria.earnmore.tdad.TDADUtils
import com.draroria.earnmore.utils.Api
import com.draroria.earnmore.utils.ApiNet
import com.draroria.earnmore.utils.InitUtils
import com.draroria.earnmore.utils.MyUser
import com.draroria.earnmore.utils.parseEntity
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * The start: the agreement on the first start, the SDKs, the device check while no token is
 * stored, the ad config and the splash ad, then MainActivity.
 */
class LaunchActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_launch

    override fun onCreate() {
        // A stored consent skips the dialog, so the agreement shows only until it is accepted
        // once.
        if (Api.SP.agreePrivacy) {
            initSdk()
            return
        }
        TempLoginDialog(this).apply {
            resultCallback = {
                if (it) {
                    // Saved before initSdk, so the next start goes straight to the SDKs.
                    Api.SP.agreePrivacy = true
                    initSdk()
                } else finish()
            }
        }.show()
    }

    private fun initSdk() {
        InitUtils.umengInit(this)
        InitUtils.atSdkInit(this)
        InitUtils.appLogInit(this, "YOUR_APPLOG_APP_ID", "default")
        InitUtils.adSdkInit(this, "YOUR_PANGLE_APP_ID", getString(R.string.app_name), null)
        // mobInit runs inside getOaid's callback, with the OAID it delivers.
        InitUtils.getOaid { InitUtils.mobInit(this, "default", it, "YOUR_MOBDNA_APP_KEY", null) }
        // Only while no token is stored does the device check appear; declining it finishes the
        // activity.
        if (Api.SP.token.isNotEmpty()) {
            loadAdConfig()
            return
        }
        NormalDialog(this, "设备验证", "首次使用需验证本设备，点击确定完成验证").apply {
            resultCallback = { if (it) loadAdConfig() else finish() }
        }.show()
    }

    private fun loadAdConfig() {
        // No params are given, so the body is an empty JSON object.
        val request = ApiNet.instance.createRequest("/reward/home/adConfig", null, "post")
        ApiNet.instance.mClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                // A failed request still opens the splash, with MyUser.adConfig left as it was.
                ApiNet.instance.mHandler.post { openSplash() }
            }

            override fun onResponse(call: Call, response: Response) {
                // The body is read here, on OkHttp's thread, because it can be read only once; a
                // missing body becomes an empty string.
                val str = response.body?.string() ?: ""
                LogUtils.e(call.request().url, call.request().headers, response.code, str)
                ApiNet.instance.mHandler.post {
                    // Only an HTTP 200 reply sets MyUser.adConfig, to whatever data parseEntity
                    // yields; any other status keeps the previous value.
                    if (response.code == 200) {
                        MyUser.adConfig = parseEntity<AdConfigEntity>(
                            str,
                            GsonUtils.getType(BaseEntity::class.java, AdConfigEntity::class.java)
                        ).data
                    }
                    openSplash()
                }
            }
        })
    }

    private fun openSplash() {
        // The splash ad decides when to move on: MainActivity starts and this activity finishes
        // only inside the callback given to openSplashAd.
        TDADUtils.openSplashAd(this, findViewById<ViewGroup>(R.id.fl_splash)) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }
}
