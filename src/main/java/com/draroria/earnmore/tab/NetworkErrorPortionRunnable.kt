/*
 * Reports a failed partial-reward request. run builds a BaseEntity with code -1, null data and a
 * fixed network error message, so the code check fails and the message is shown as a short toast.
 */
package com.draroria.earnmore.tab

import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.draroria.earnmore.R
import com.draroria.earnmore.entity.BaseEntity
import com.draroria.earnmore.entity.RewardResultEntity
import com.draroria.earnmore.utils.AnimaUtils

class NetworkErrorPortionRunnable(
    private val fragment: TaskFragment
): Runnable {
    override fun run() {
        val resultBean: BaseEntity<RewardResultEntity> = BaseEntity<RewardResultEntity>(-1, null, "网络请求错误", false)
        if (null != resultBean.code && 0 == resultBean.code) {
            val onFinished = RequestForRewardAltInitAction(fragment)   //碎片完成动画
            // 钻石相关参数使用默认值
            AnimaUtils.start(
                resultBean.data?.portionReward,
                fragment.baseView.findViewById<View>(R.id.iv_red_bg),
                fragment.baseView.findViewById<View>(R.id.rl_red)
            ) {
                onFinished()
            }
        } else {
            // ToastUtils.showShort displays msg briefly, and nothing else in the fragment changes
            // on this path.
            ToastUtils.showShort(resultBean.msg)
        }
    }
}
