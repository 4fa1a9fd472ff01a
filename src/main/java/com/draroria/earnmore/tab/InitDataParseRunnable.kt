/*
 * Parses the withdraw-info reply body, hands the parsed data to WithdrawFragment and then asks the
 * fragment to redraw.
 */
package com.draroria.earnmore.tab

import com.blankj.utilcode.util.GsonUtils
import com.draroria.earnmore.entity.BaseEntity
import com.draroria.earnmore.entity.WithdrawInfoEntity
import com.draroria.earnmore.utils.parseEntity

/**
 * 解析结果并刷新
 */
internal class InitDataParseRunnable(
    private val str: String,
    private val fragment: WithdrawFragment
) : Runnable {

    override fun run() {

        // getType builds the generic type BaseEntity<WithdrawInfoEntity>, so Gson can fill data as
        // that class despite type erasure.
        val baseEntity: BaseEntity<WithdrawInfoEntity> = parseEntity<WithdrawInfoEntity>(
            str, GsonUtils.getType(BaseEntity::class.java, WithdrawInfoEntity::class.java)
        )

        fragment.info = baseEntity.data
        fragment.refreshData()
    }
}
