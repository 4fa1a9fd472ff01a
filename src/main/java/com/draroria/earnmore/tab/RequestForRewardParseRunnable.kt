/*
 * Runs after a reward request returns. It parses the JSON into a BaseEntity of RewardResultEntity,
 * then either shows the failure message or starts the reward animation with portionReward and the
 * red views. On success the animation is also given a RequestForRewardAltInitAction.
 */
package com.draroria.earnmore.tab

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.draroria.earnmore.R
import com.draroria.earnmore.entity.BaseEntity
import com.draroria.earnmore.entity.RewardResultEntity
import com.draroria.earnmore.utils.AnimaUtils
import com.draroria.earnmore.utils.parseEntity

internal class RequestForRewardParseRunnable(private val json:String, private val fragment:TaskFragment): Runnable {
    override fun run() {
        val entity:BaseEntity<RewardResultEntity> = parseEntity<RewardResultEntity>(json, GsonUtils.getType(BaseEntity::class.java, RewardResultEntity::class.java))
        // A missing code counts as failure, the same as any non-zero code.
        if(entity.code == null || entity.code != 0) {
            ToastUtils.showShort(entity.msg)
        } else {
            AnimaUtils.start(entity.data?.portionReward, fragment.baseView.findViewById(R.id.iv_red_bg), fragment.baseView.findViewById(R.id.rl_red), null, null, null, RequestForRewardAltInitAction(fragment))
        }
    }
}
