/*
 * Bridges OkHttp's asynchronous callback to the suspended circleAlertNowCircle coroutine. Every
 * branch posts exactly one runnable to ApiNet's mHandler. That runnable builds the entity and
 * resumes the continuation on the handler's thread.
 */
package com.draroria.earnmore.utils

import com.blankj.utilcode.util.LogUtils
import com.draroria.earnmore.entity.BaseEntity
import com.draroria.earnmore.entity.HomeCircleEntity
import java.io.IOException
import kotlin.coroutines.Continuation
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class CircleCallback(private val continuation: Continuation<BaseEntity<HomeCircleEntity>>) :
    Callback {

    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        ApiNet.instance.mHandler.post(CircleFailureRunnable(continuation))
    }

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        // Any status other than 200 is an error. The response is closed here, and the posted
        // runnable reads only its message afterwards.
        if (response.code != 200) {
            LogUtils.e(
                call.request().url,
                call.request().headers,
                response.code,
                response.message
            )
            response.close()
            ApiNet.instance.mHandler.post(
                CircleHttpErrorRunnable(
                    response,
                    continuation
                )
            )
        } else {
            // The body is read here, on OkHttp's callback thread, before posting, so only the
            // string crosses to the handler.
            val str = response.body?.string().orEmpty()
            LogUtils.e(call.request().url, call.request().headers, str)
            ApiNet.instance.mHandler.post(CircleSuccessRunnable(str, continuation))

        }
    }
}
