/*
 * Handles a fire-and-forget start request: no coroutine waits on it, so its outcome is acted on
 * only through runnables posted to mHandler. A transport failure posts RoundRedHelperStartFailure.
 * A non-200 status posts RoundRedHelperStartResponseFailure with the closed response. A 200 posts
 * StartResultRunnable with the body text.
 */
package com.draroria.earnmore.utils

import com.blankj.utilcode.util.LogUtils
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class StartCallback : Callback {

    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        ApiNet.instance.mHandler.post(RoundRedHelperStartFailure())
    }

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        if (response.code != 200) {
            LogUtils.e(call.request().url, call.request().headers, response.code, response.message)
            response.close()
            ApiNet.instance.mHandler.post(
                RoundRedHelperStartResponseFailure(
                    response
                )
            )
        } else {
            val str = response.body?.string().orEmpty()
            LogUtils.e(call.request().url, call.request().headers, str)

            ApiNet.instance.mHandler.post(StartResultRunnable(str))
        }
    }
}
