/*
 * Turns a non-success HTTP reply for withdraw info into an error result, hands its data to
 * WithdrawFragment and then asks for a redraw.
 */
package com.draroria.earnmore.tab

import com.draroria.earnmore.entity.BaseEntity
import com.draroria.earnmore.entity.WithdrawInfoEntity

import okhttp3.Response

/**
 * 结果失败回调
 */
internal class InitDataResponseErrorRunnable(
    private val response: Response,
    private val fragment: WithdrawFragment
) : Runnable {

    override fun run() {

        // An empty reason phrase, which HTTP/2 replies always have, falls back to the fixed
        // network-error text.
        val baseEntity: BaseEntity<WithdrawInfoEntity> =
            BaseEntity(-1, null, response.message.ifEmpty { "网络请求错误" }, false)

        fragment.info = baseEntity.data
        fragment.refreshData()
    }
}
