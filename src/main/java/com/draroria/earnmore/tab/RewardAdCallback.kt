/*
 * Passed where a (Boolean, ATAdInfo) -> Unit lambda is expected. invoke forwards the ad result,
 * together with the bound daily task, to the fragment's requestForReward.
 */
package com.draroria.earnmore.tab

import com.anythink.core.api.ATAdInfo
import com.draroria.earnmore.entity.TaskEntity

class RewardAdCallback(
    private val fragment: TaskFragment,
    private val bean: TaskEntity.DayTask
): ((Boolean, ATAdInfo) -> Unit) {
    override fun invoke(finished: Boolean, atAdInfo: ATAdInfo) {
        fragment.requestForReward(finished, bean, atAdInfo) //回调中请求奖励结果
    }
}
