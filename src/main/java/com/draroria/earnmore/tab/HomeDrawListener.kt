/*
 * Ties Draw video playback events to RoundRedHelper: play and continue call start, and pause calls
 * stop. Each override calls super first, and pause and continue are also logged at error level.
 */
package com.draroria.earnmore.tab

import com.blankj.utilcode.util.LogUtils
import com.bytedance.sdk.dp.IDPDrawListener
import com.draroria.earnmore.utils.RoundRedHelper

class HomeDrawListener : IDPDrawListener() {
    override fun onDPVideoPlay(params: MutableMap<String, Any>?) {
        super.onDPVideoPlay(params)
        RoundRedHelper.start()
    }

    override fun onDPVideoPause(params: MutableMap<String, Any>?) {
        super.onDPVideoPause(params)
        LogUtils.e("onDPVideoPause")
        RoundRedHelper.stop()
    }

    override fun onDPVideoContinue(params: MutableMap<String, Any>?) {
        super.onDPVideoContinue(params)
        LogUtils.e("onDPVideoContinue")
        RoundRedHelper.start()
    }
}
