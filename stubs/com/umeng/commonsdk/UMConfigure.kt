// Stand-in for Umeng's common SDK (com.umeng.commonsdk): it takes its keys; the OAID is the
// device's Android id.
package com.umeng.commonsdk

import android.content.Context
import android.provider.Settings

object UMConfigure {
    const val DEVICE_TYPE_PHONE = 1

    fun preInit(context: Context, appKey: String, channel: String) {}

    fun init(context: Context, appKey: String, channel: String, deviceType: Int, pushSecret: String) {}

    fun setLogEnabled(enabled: Boolean) {}

    fun getOaid(context: Context?, listener: (String?) -> Unit) {
        listener(context?.let { Settings.Secure.getString(it.contentResolver, Settings.Secure.ANDROID_ID) })
    }
}
