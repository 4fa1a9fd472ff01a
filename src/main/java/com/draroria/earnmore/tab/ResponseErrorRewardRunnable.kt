/*
 * Full-reward counterpart of ResponseErrorPortionRunnable. It keeps the OkHttp Response and, when
 * run, reports its reason phrase as a failed reward through a toast, because the entity it builds
 * has code -1 and the success branch needs code 0.
 */
package com.draroria.earnmore.tab

import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.draroria.earnmore.R
import com.draroria.earnmore.entity.BaseEntity
import com.draroria.earnmore.entity.RewardResultEntity
import com.draroria.earnmore.utils.AnimaUtils
import okhttp3.Response

class ResponseErrorRewardRunnable(
    private val response: Response,
    private val fragment: TaskFragment
): Runnable {
    override fun run() {
        // ifEmpty keeps the toast from being blank when the server sends no reason phrase.
        val resultBean: BaseEntity<RewardResultEntity> = BaseEntity<RewardResultEntity>(-1, null, response.message.ifEmpty { "网络请求错误" }, false)
        if (null != resultBean.code && 0 == resultBean.code) {
            AnimaUtils.start(
                resultBean.data?.allRed,
                fragment.baseView.findViewById<View>(R.id.iv_red_bg),
                fragment.baseView.findViewById<View>(R.id.rl_red),
                resultBean.data?.allDiamond,
                fragment.baseView.findViewById<View>(R.id.iv_diamond),
                fragment.baseView.findViewById<View>(R.id.rl_diamond), //完成动画
                RequestForRewardInitAction(fragment)
            )
        } else {
            ToastUtils.showShort(resultBean.msg)
        }
    }
}
