package com.draroria.earnmore.tab

import com.blankj.utilcode.util.LogUtils
import com.bytedance.sdk.dp.IDPAdListener

/**
 * The video feed's ad listener; ads in the feed are only logged.
 */
class HomeAdListener : IDPAdListener() {
    override fun onDPAdShow(params: MutableMap<String, Any>?) {
        super.onDPAdShow(params)
        LogUtils.e("onDPAdShow", params)
    }
}
