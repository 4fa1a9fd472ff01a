/*
 * Reports a non-200 watch-video reply as a failed entity with code -1, whose message is shown as a
 * short toast.
 */
package com.draroria.earnmore.tab

import com.blankj.utilcode.util.ToastUtils
import com.draroria.earnmore.R
import com.draroria.earnmore.entity.BaseEntity
import com.draroria.earnmore.entity.RewardResultEntity
import com.draroria.earnmore.utils.AnimaUtils
import okhttp3.Response

internal class WatchVideoResponseErrorRunnable(private val response:Response, private val fragment:TaskFragment): Runnable {
    override fun run() {
        // An empty HTTP reason phrase falls back to the fixed network-error text, so the toast
        // always has text to show.
        val entity = BaseEntity<RewardResultEntity>(-1, null, response.message.ifEmpty { "网络请求错误" }, false)
        if(entity.code == null || entity.code != 0) {
            ToastUtils.showShort(entity.msg)
        } else {
            AnimaUtils.start(null, null, null, entity.data?.allDiamond, fragment.baseView.findViewById(R.id.iv_diamond), fragment.baseView.findViewById(R.id.rl_diamond), WatchVideoInitAction(fragment))
        }
    }
}
