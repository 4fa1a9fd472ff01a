/*
 * Resumes the circle coroutine with a code -1 network-error entity after an IOException.
 * CircleCallback posts it, so the resume runs on mHandler's thread.
 */
package com.draroria.earnmore.utils

import com.draroria.earnmore.entity.BaseEntity
import com.draroria.earnmore.entity.HomeCircleEntity
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class CircleFailureRunnable(private val continuation: Continuation<BaseEntity<HomeCircleEntity>>) :
    Runnable {

    override fun run() {
        val entity = BaseEntity<HomeCircleEntity>(
            -1,
            null,
            "网络请求错误",
            false
        )
        continuation.resume(entity)
    }
}
