/*
 * Applies a box-status reply to the home fragment. On code 0 it stores the parsed BoxRewardEntity,
 * then either hides the box or resets boxTime and restarts the box timer. Other codes are ignored
 * with no feedback.
 */
package com.draroria.earnmore.tab

import android.view.View
import com.blankj.utilcode.util.GsonUtils
import com.draroria.earnmore.R
import com.draroria.earnmore.entity.BaseEntity
import com.draroria.earnmore.entity.BoxRewardEntity
import com.draroria.earnmore.utils.opt
import com.draroria.earnmore.utils.parseEntity

class BoxRewardRunnable(
    private val str: String,
    private val fragment: HomeFragment
) : Runnable {

    override fun run() {
        val data = parseEntity<BoxRewardEntity>(
            str,
            GsonUtils.getType(BaseEntity::class.java, BoxRewardEntity::class.java)
        )
        if (data.code == 0) {
            fragment.boxReward = data.data
            // A null reward counts as 0, so it takes the timer branch rather than hiding the box.
            if ((fragment.boxReward?.count ?: 0) >= 20) {
                fragment.baseView.findViewById<View>(R.id.ll_box).visibility =
                    View.GONE
                fragment.boxTimer?.cancel()
            } else {
                val cd = opt(fragment.boxReward?.countdown ?: 0 < 0, 0, fragment.boxReward?.countdown ?: 0)
                // Truncates to a multiple of 1000: for example, 65432 gives 65000, which is then
                // stored negated as -65000.
                fragment.boxTime = (cd / 1000) * 1000
                fragment.boxTime = -fragment.boxTime
                fragment.startBoxTimer()
            }
        }
    }
}
