package com.draroria.earnmore.utils

import com.draroria.earnmore.entity.BaseEntity
import com.draroria.earnmore.entity.RewardResultEntity
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class ResultFailureRunnable(private val continuation: Continuation<BaseEntity<RewardResultEntity>>) :
    Runnable {

    override fun run() {
        val entity = BaseEntity<RewardResultEntity>(
            -1,
            null,
            "网络请求错误",
            false
        )
        // The failure entity is marked isAll = true too, the same as the success and HTTP-error
        // paths.
        entity.isAll = true
        continuation.resume(entity)
    }
}
