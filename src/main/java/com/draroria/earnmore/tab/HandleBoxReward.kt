package com.draroria.earnmore.tab

import com.draroria.earnmore.R
import com.draroria.earnmore.entity.BaseEntity
import com.draroria.earnmore.utils.AnimaUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A granted box reward: the home info is reloaded and the diamonds fly to the balance, as in
 * GetBoxRewardResultRunnable.
 */
internal suspend fun handleBoxReward(fragment: HomeFragment, entity: BaseEntity<Double>) {
    fragment.homeEntity = withContext(Dispatchers.Default) { HomeInitDataRequest().load() }.data
    AnimaUtils.start(
        null,
        null,
        null,
        entity.data,
        fragment.baseView.findViewById(R.id.iv_diamond),
        fragment.baseView.findViewById(R.id.rl_diamond)
    ) {
        fragment.refreshData()
    }
    fragment.refreshData()
}
