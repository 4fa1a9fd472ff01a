package com.draroria.earnmore.utils

import com.draroria.earnmore.entity.BaseEntity
import com.draroria.earnmore.entity.RewardResultEntity
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import okhttp3.Response

class ResultHttpErrorRunnable(
    private val response: Response,
    private val continuation: Continuation<BaseEntity<RewardResultEntity>>
) : Runnable {

    override fun run() {
        // A non-200 response becomes a code -1 entity with the reason phrase, also flagged isAll =
        // true, and is resumed normally.
        val entity = BaseEntity<RewardResultEntity>(
            -1,
            null,
            response.message.ifEmpty { "网络请求错误" },
            false
        )
        entity.isAll = true
        continuation.resume(entity)

    }
}
