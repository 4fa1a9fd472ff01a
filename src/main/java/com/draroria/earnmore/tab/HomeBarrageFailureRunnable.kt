/*
 * Builds a BaseEntity with code -1, no data and a fixed message, then branches on its code the
 * same way the barrage success path does. Code 0 would append the data and restart the barrage
 * view; any other code does nothing.
 */
package com.draroria.earnmore.tab

import com.draroria.earnmore.entity.BarrageItemEntity
import com.draroria.earnmore.entity.BaseEntity

class HomeBarrageFailureRunnable(private val fragment: HomeFragment) : Runnable {
    override fun run() {
        val entity = BaseEntity<List<BarrageItemEntity>>(-1, null, "网络请求错误", false)
        when (entity.code) {
            0 -> {
                fragment.barrageList.addAll(entity.data.orEmpty())
                fragment.mBarrageView.onPause()
                fragment.mBarrageView.start()
            }
            else -> {
            }
        }
    }
}
