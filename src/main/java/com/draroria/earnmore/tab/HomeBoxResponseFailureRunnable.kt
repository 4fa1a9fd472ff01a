/*
 * Wraps a non-successful HTTP response in a code -1 BaseEntity<BoxRewardEntity>, using the reason
 * phrase or a fixed fallback, and branches on its code. Only code 0 reaches the reward logic. That
 * logic hides the box and stops its timer once count reaches 20, and otherwise re-arms the timer
 * from the countdown.
 */
package com.draroria.earnmore.tab

import android.view.View
import com.draroria.earnmore.R
import com.draroria.earnmore.entity.BaseEntity
import com.draroria.earnmore.entity.BoxRewardEntity
import com.draroria.earnmore.utils.opt
import okhttp3.Response

class HomeBoxResponseFailureRunnable(private val response: Response, private val fragment: HomeFragment) : Runnable {
    override fun run() {
        val entity = BaseEntity<BoxRewardEntity>(-1, null, response.message.ifEmpty { "网络请求错误" }, false)
        when (entity.code) {
            0 -> {
                fragment.boxReward = entity.data
                // A null reward or null count is treated as 0 here, so the else branch runs.
                if (fragment.boxReward?.count ?: 0 >= 20) {
                    fragment.baseView.findViewById<View>(R.id.ll_box).visibility = View.GONE
                    fragment.boxTimer?.cancel()
                } else {
                    val countdown = fragment.boxReward?.countdown?:0
                    // Integer division drops the sub-thousand part. A countdown of 5999 from opt
                    // becomes 5000, so boxTime becomes -5000.
                    fragment.boxTime = -(opt(countdown < 0, 0, countdown) / 1000 * 1000)
                    fragment.startBoxTimer()
                }
            }
            else -> {
            }
        }
    }
}
