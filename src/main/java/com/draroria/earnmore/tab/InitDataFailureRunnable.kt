/*
 * Builds a fixed network-error result after the withdraw-info request fails, hands its data to
 * WithdrawFragment and then asks the page to redraw.
 */
package com.draroria.earnmore.tab

import com.draroria.earnmore.entity.BaseEntity
import com.draroria.earnmore.entity.WithdrawInfoEntity

/**
 * 结果失败回调
 */
internal class InitDataFailureRunnable(private val fragment: WithdrawFragment) : Runnable {

    override fun run() {

        val baseEntity: BaseEntity<WithdrawInfoEntity> = BaseEntity(-1, null, "网络请求错误", false)

        fragment.info = baseEntity.data
        fragment.refreshData()
    }
}
