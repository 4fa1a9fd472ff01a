/*
 * Resumes the circle coroutine after a non-200 response from CircleCallback. It uses a code -1
 * entity that carries the HTTP reason phrase, or the fallback message when the phrase is empty.
 */
package com.draroria.earnmore.utils

import com.draroria.earnmore.entity.BaseEntity
import com.draroria.earnmore.entity.HomeCircleEntity
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import okhttp3.Response

class CircleHttpErrorRunnable(
    private val response: Response,
    private val continuation: Continuation<BaseEntity<HomeCircleEntity>>
) : Runnable {

    override fun run() {
        val entity = BaseEntity<HomeCircleEntity>(
            -1,
            null,
            response.message.ifEmpty { "网络请求错误" },
            false
        )
        continuation.resume(entity)

    }
}
