/*
 * Failure counterpart of ParsedRewardRunnable for the full reward. Instead of parsing a server
 * reply, run creates a code -1 entity that carries the default network error text, so the
 * zero-code animation branch is skipped and the text is toasted.
 */
package com.draroria.earnmore.tab

import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.draroria.earnmore.R
import com.draroria.earnmore.entity.BaseEntity
import com.draroria.earnmore.entity.RewardResultEntity
import com.draroria.earnmore.utils.AnimaUtils

class NetworkErrorRewardRunnable(
    private val fragment: TaskFragment
): Runnable {
    override fun run() {
        // The entity is created fresh on every run, so each run of this Runnable shows the same
        // message.
        val resultBean: BaseEntity<RewardResultEntity> = BaseEntity<RewardResultEntity>(-1, null, "网络请求错误", false)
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
