// Stand-in for Umeng's crash reporter (com.umeng.umcrash): it takes its key and uploads nothing.
package com.umeng.umcrash

import android.content.Context

object UMCrash {
    fun init(context: Context, appKey: String, channel: String) {}
}
