/*
 * Builds a code -1 BoxRewardEntity wrapper with a fixed message and branches on its code with the
 * same logic as the box reward handling. On code 0, a count of 20 or more hides the box and
 * cancels its timer. A lower count resets boxTime from the countdown and restarts the timer.
 */
package com.draroria.earnmore.tab

import android.view.View
import com.draroria.earnmore.R
import com.draroria.earnmore.entity.BaseEntity
import com.draroria.earnmore.entity.BoxRewardEntity
import com.draroria.earnmore.utils.opt

class HomeBoxFailureRunnable(private val fragment: HomeFragment) : Runnable {
    override fun run() {
        val entity = BaseEntity<BoxRewardEntity>(-1, null, "网络请求错误", false)
        when (entity.code) {
            0 -> {
                fragment.boxReward = entity.data
                // Elvis binds tighter than >=, so a null reward or count compares as 0 and takes
                // the timer branch.
                if (fragment.boxReward?.count ?: 0 >= 20) {
                    fragment.baseView.findViewById<View>(R.id.ll_box).visibility = View.GONE
                    fragment.boxTimer?.cancel()
                } else {
                    val countdown = fragment.boxReward?.countdown?:0
                    // The value from opt is truncated to whole thousands and negated. For example,
                    // 12345 becomes 12000 and then -12000.
                    fragment.boxTime = -(opt(countdown < 0, 0, countdown) / 1000 * 1000)
                    fragment.startBoxTimer()
                }
            }
            else -> {
            }
        }
    }
}
