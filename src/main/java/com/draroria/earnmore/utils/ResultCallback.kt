/*
 * Routes the outcome of the reward-result call back to its suspended caller. OkHttp calls one of
 * the two methods on its own thread, which posts a Result runnable to mHandler, and that runnable
 * resumes the continuation. A continuation may be resumed only once, so no branch posts more than
 * one runnable.
 */
package com.draroria.earnmore.utils

import com.blankj.utilcode.util.LogUtils
import com.draroria.earnmore.entity.BaseEntity
import com.draroria.earnmore.entity.RewardResultEntity
import java.io.IOException
import kotlin.coroutines.Continuation
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Same bridge as CircleCallback, but for reward results: each branch posts one runnable to
 * mHandler, and every runnable resumes with isAll = true.
 */
class ResultCallback(private val continuation: Continuation<BaseEntity<RewardResultEntity>>) :
    Callback {

    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        ApiNet.instance.mHandler.post(ResultFailureRunnable(continuation))
    }

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        // Only 200 is success. The response is closed before ResultHttpErrorRunnable reads its
        // message on the handler thread.
        if (response.code != 200) {
            LogUtils.e(
                call.request().url,
                call.request().headers,
                response.code,
                response.message
            )
            response.close()
            ApiNet.instance.mHandler.post(
                ResultHttpErrorRunnable(
                    response,
                    continuation
                )
            )
        } else {
            // Reading the body here means ResultSuccessRunnable receives only a string. A null
            // body becomes an empty string.
            val str = response.body?.string().orEmpty()
            LogUtils.e(call.request().url, call.request().headers, str)
            ApiNet.instance.mHandler.post(ResultSuccessRunnable(str, continuation))
        }
    }
}
