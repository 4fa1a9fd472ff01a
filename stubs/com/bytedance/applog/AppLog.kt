// Stand-in for ByteDance's AppLog analytics SDK (com.bytedance.applog): it takes its settings and
// sends nothing.
package com.bytedance.applog

import android.content.Context

class InitConfig(val appId: String, val channel: String) {
    fun setUriConfig(config: Int) {}

    fun setAutoStart(start: Boolean) {}
}

object AppLog {
    fun setEncryptAndCompress(enable: Boolean) {}

    fun init(context: Context, config: InitConfig) {}
}
