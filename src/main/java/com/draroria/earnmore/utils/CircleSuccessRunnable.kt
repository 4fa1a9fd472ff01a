package com.draroria.earnmore.utils

import com.blankj.utilcode.util.GsonUtils
import com.draroria.earnmore.entity.BaseEntity
import com.draroria.earnmore.entity.HomeCircleEntity
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class CircleSuccessRunnable(
    private val str: String,
    private val continuation: Continuation<BaseEntity<HomeCircleEntity>>
) : Runnable {

    override fun run() {
        // Parsing runs on the handler thread, and the entity is passed on as-is, so callers still
        // check code themselves. An empty or unreadable body fails like a network error.
        val baseEntity: BaseEntity<HomeCircleEntity> = parseEntity<HomeCircleEntity>(
            str,
            GsonUtils.getType(
                BaseEntity::class.java,
                HomeCircleEntity::class.java
            )
        )

        continuation.resume(baseEntity)
    }
}
