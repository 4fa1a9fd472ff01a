package com.draroria.earnmore.utils

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.anythink.core.api.ATSDK
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.bytedance.applog.AppLog
import com.bytedance.applog.InitConfig
import com.bytedance.sdk.dp.DPSdk
import com.bytedance.sdk.dp.DPSdkConfig
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.reyun.mobdna.MobMain
import com.reyun.mobdna.Models
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.umcrash.UMCrash

object InitUtils {

    /**
     * @param context 必要参数 Context
     * 初始化广告SDK——To B
     */
    fun atSdkInit(context: Context) {
        // App ID, Your App ID you get from developer.anythinktech.com.
        // App Key, Your App Key you get from developer.anythinktech.com.
        ATSDK.init(context, "YOUR_ANYTHINK_APP_ID", "YOUR_ANYTHINK_APP_KEY")
        // This line code aims to help you check if the compile configuration is well set.
        // 这行代码的作用是帮助检查编译配置是否正确
        ATSDK.integrationChecking(context)

        // If you want to check the network log, you can use this method to set the log level.
        // 如果要查看网络日志，可以使用此方法打开网络日志
        ATSDK.setNetworkLogDebug(false)
        //首次运行APP时获取TestDeviceID，后台个人页面可获取识别为Test Devices
        // First time running the APP to get TestDeviceID, background personal page can be recognized as Test Devices
        ATSDK.testModeDeviceInfo(context) {
            LogUtils.e(it)
        }
    }

    fun mobInit(
        context: Context,
        channel: String,
        oId: String,
        appKey: String,
        resultCallback: ((String) -> Unit)?
    ) {
        // Models.cc() runs only when MobMain init returns true; the result string is passed to
        // resultCallback whether or not init succeeded.
        if (MobMain.getInstance().init(context, channel, oId, appKey) {
                resultCallback?.invoke(it)
            }) {
            Models.cc()
        }
    }

    /**
     * @param context 必要参数 Context
     * @param appId   必要参数 对应端口的id
     * @param channel 必要参数 渠道
     * 初始化 AppLog
     */
    fun appLogInit(context: Context, appId: String, channel: String) {
        val config = InitConfig(appId, channel)
        config.setUriConfig(0)
        config.setAutoStart(true)
        // Set before AppLog.init, so the setting is already in place when init starts.
        AppLog.setEncryptAndCompress(true)
        AppLog.init(context, config)
    }

    /**
     * @param context   必要参数 Context
     * @param appId     必要参数 广告sdk的id
     * @param appName   必要参数 对应平台的app名称
     * @param callback  初始化结果回调
     * 初始化广告SDK——To C
     */
    fun adSdkInit(context: Context, appId: String, appName: String, callback: ((Boolean) -> Unit)?) {
        TTAdSdk.init(context, TTAdConfig.Builder()
            .appId(appId)
            .appName(appName)
            .titleBarTheme(1)
            .allowShowNotify(true)
            .debug(false)
            .directDownloadNetworkType(7)
            .supportMultiProcess(true)
            .build(), object : TTAdSdk.InitCallback {
            override fun success() {
                // The SDK may call back on any thread. Posting to the main looper means the
                // caller's callback always runs on the main thread.
                Handler(Looper.getMainLooper()).post {
                    callback?.invoke(true)
                }
            }

            // The error code and message are dropped, so callers only ever see false.
            override fun fail(code: Int, message: String?) {
                Handler(Looper.getMainLooper()).post {
                    callback?.invoke(false)
                }
            }
        })
    }

    fun getOaid(callback: (String) -> Unit) {
        // A null OAID becomes an empty string, so callback always gets a non-null value.
        UMConfigure.getOaid(ActivityUtils.getTopActivity()) {
            callback.invoke(it ?: "")
        }
    }

    fun umengPreInit(application: Application) {
        //1.在调用UMConfigure.init函数前，需要调用该函数。
        //2.您也可以单独使用这个函数，这个函数只会执行：友盟采集模块自定义LOG函数，和UM_TRACE_EVENT的TID构建。
        //有特殊需求，需要在应用启动的时候就要获取到LOG或TID，那么这个函数是专门为您服务的。
        UMConfigure.preInit(application, "YOUR_UMENG_APP_KEY", "default")
    }

    fun umengInit(context: Context) {
        UMConfigure.init(
            context,
            "YOUR_UMENG_APP_KEY",
            "default",
            UMConfigure.DEVICE_TYPE_PHONE,
            ""/*UMConfigure.init # pushSecret,推送密钥UMENG_MESSAGE_SECRET, */
        )
        UMConfigure.setLogEnabled(true)
        UMCrash.init(context, "YOUR_UMENG_APP_KEY", "default")
    }

    /**
     * @param context   必要参数 Context
     * @param jsonString   传入base64加密的json字符串
     * {
     *"app_id": "",
     * "app_name": "",
     * "code_id": "",
     * "banner_code_id": "",
     * "reward_id": "",
     * "feed_id": "",
     * "new_style_feed_id": "",
     * "new_style_banner_id": "",
     * "draw_id": "",
     * "insert_banner_id": "",
     * "insert_full_screen_id": "",
     * "reward_full_screen_id": ""
     * }
     * @param callback  初始化结果回调
     * 初始化广告视频SDK
     */
    fun adVideoSdkInit(context: Context, jsonString: String, callback: ((Boolean) -> Unit)?) {
        // The SDK is told not to set up AppLog itself, since appLogInit does that here. The init
        // result is delivered on the main thread.
        DPSdk.init(context, jsonString, DPSdkConfig.Builder()
            .debug(false)
            .needInitAppLog(false)
            .initListener({
                Handler(Looper.getMainLooper()).post {
                    callback?.invoke(it)
                }
            }).build())
    }

    fun sendEvent(eventId: String, map: Map<String, Any?>? = null) {
        // Null values are removed first. If map is null, empty or only has nulls, the event is
        // sent without parameters. For example, mapOf("a" to null) goes through onEvent.
        val infos = map?.filterValues { it != null }
        if (infos.isNullOrEmpty()) {
            MobclickAgent.onEvent(ActivityUtils.getTopActivity(), eventId)
        } else {
            MobclickAgent.onEventObject(ActivityUtils.getTopActivity(), eventId, infos)
        }
    }
}
