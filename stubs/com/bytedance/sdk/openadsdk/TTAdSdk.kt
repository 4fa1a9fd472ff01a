// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): init takes the config and reports
// success.
package com.bytedance.sdk.openadsdk

import android.content.Context

class TTAdConfig private constructor(val appId: String?) {
    class Builder {
        private var appId: String? = null

        fun appId(appId: String) = apply { this.appId = appId }

        fun appName(appName: String) = this

        fun titleBarTheme(theme: Int) = this

        fun allowShowNotify(allow: Boolean) = this

        fun debug(debug: Boolean) = this

        fun directDownloadNetworkType(vararg types: Int) = this

        fun supportMultiProcess(support: Boolean) = this

        fun build() = TTAdConfig(appId)
    }
}

object TTAdSdk {
    interface InitCallback {
        fun success()
        fun fail(code: Int, message: String?)
    }

    fun init(context: Context, config: TTAdConfig, callback: InitCallback) {
        // Only an empty appId fails; every other builder setting is dropped.
        if (config.appId.isNullOrEmpty()) callback.fail(4000, "appId is empty") else callback.success()
    }
}
