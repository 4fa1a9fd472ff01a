/*
 * Handles the watch-video reply body on ApiNet's handler by parsing it into a BaseEntity of
 * RewardResultEntity. A null or non-zero code shows the returned message as a toast. Code 0 starts
 * the diamond animation with allDiamond and the diamond views.
 */
package com.draroria.earnmore.tab

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.draroria.earnmore.R
import com.draroria.earnmore.entity.BaseEntity
import com.draroria.earnmore.entity.RewardResultEntity
import com.draroria.earnmore.utils.AnimaUtils
import com.draroria.earnmore.utils.parseEntity

internal class WatchVideoParseRunnable(private val json:String, private val fragment:TaskFragment): Runnable {
    override fun run() {
        // An empty or unreadable body fails like a network error.
        val entity:BaseEntity<RewardResultEntity> = parseEntity<RewardResultEntity>(json, GsonUtils.getType(BaseEntity::class.java, RewardResultEntity::class.java))
        if(entity.code == null || entity.code != 0) {
            ToastUtils.showShort(entity.msg)
        } else {
            // WatchVideoInitAction is handed over; it calls initData, which leads on to a refresh
            // and a timer start.
            AnimaUtils.start(null, null, null, entity.data?.allDiamond, fragment.baseView.findViewById(R.id.iv_diamond), fragment.baseView.findViewById(R.id.rl_diamond), WatchVideoInitAction(fragment))
        }
    }
}
