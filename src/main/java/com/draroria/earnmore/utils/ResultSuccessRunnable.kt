package com.draroria.earnmore.utils

import com.blankj.utilcode.util.GsonUtils
import com.draroria.earnmore.entity.BaseEntity
import com.draroria.earnmore.entity.RewardResultEntity
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class ResultSuccessRunnable(
    private val str: String,
    private val continuation: Continuation<BaseEntity<RewardResultEntity>>
) : Runnable {

    override fun run() {
        val baseEntity: BaseEntity<RewardResultEntity> = parseEntity<RewardResultEntity>(
            str,
            GsonUtils.getType(
                BaseEntity::class.java,
                RewardResultEntity::class.java
            )
        )
        // isAll is set after parsing, overriding any value from the JSON, so every result path
        // reaches the caller with isAll = true.
        baseEntity.isAll = true
        continuation.resume(baseEntity)
    }
}
