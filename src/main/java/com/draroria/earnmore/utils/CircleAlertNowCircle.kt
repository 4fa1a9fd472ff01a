/*
 * Suspends until a POST to the aroundRedReward endpoint finishes. When offline, it returns a code
 * -1 entity at once. Otherwise CircleCallback resumes the coroutine with the outcome.
 */
package com.draroria.earnmore.utils

import com.blankj.utilcode.util.NetworkUtils
import com.draroria.earnmore.entity.BaseEntity
import com.draroria.earnmore.entity.HomeCircleEntity
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal suspend fun circleAlertNowCircle(): BaseEntity<HomeCircleEntity> {
    return suspendCoroutine {
        if (!NetworkUtils.isConnected()) {
            val entity = BaseEntity<HomeCircleEntity>(-1, null, "当前网络不可用", false)
            it.resume(entity)
        } else {
            val url = "/reward/home/aroundRedReward"
            val request = ApiNet.instance.createRequest(url, null, "post")
            // enqueue returns at once, and the coroutine stays suspended until the runnable posted
            // by CircleCallback resumes it.
            ApiNet.instance.mClient.newCall(request).enqueue(CircleCallback(it))
        }
    }
}
