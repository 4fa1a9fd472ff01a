/*
 * Takes the raw reward reply, parses it into BaseEntity<RewardResultEntity>, and then either plays
 * the reward animation or toasts the server's message. Only a non-null code equal to 0 counts as
 * success. The animation receives the red and diamond amounts with their views, and
 * RequestForRewardInitAction(fragment) is passed as its final argument, marked as the completion
 * step.
 */
package com.draroria.earnmore.tab

import android.view.View
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.draroria.earnmore.R
import com.draroria.earnmore.entity.BaseEntity
import com.draroria.earnmore.entity.RewardResultEntity
import com.draroria.earnmore.utils.AnimaUtils
import com.draroria.earnmore.utils.parseEntity
import java.lang.reflect.Type

class ParsedRewardRunnable(
    private val json: String,
    private val fragment: TaskFragment
) : Runnable {
    override fun run() {
        val jsonType: Type = GsonUtils.getType(BaseEntity::class.java, RewardResultEntity::class.java)
        val resultBean: BaseEntity<RewardResultEntity> = parseEntity<RewardResultEntity>(json, jsonType)
        // A null code is treated like a non-zero one and goes to the toast.
        if (null != resultBean.code && 0 == resultBean.code) {
            AnimaUtils.start(
                resultBean.data?.allRed,
                fragment.baseView.findViewById<View>(R.id.iv_red_bg),
                fragment.baseView.findViewById<View>(R.id.rl_red),
                resultBean.data?.allDiamond,
                fragment.baseView.findViewById<View>(R.id.iv_diamond),
                fragment.baseView.findViewById<View>(R.id.rl_diamond),
                //完成动画
                RequestForRewardInitAction(fragment)
            )
        } else {
            ToastUtils.showShort(resultBean.msg)
        }
    }
}
