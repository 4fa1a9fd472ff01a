package com.draroria.earnmore.tab

import android.app.Dialog
import com.blankj.utilcode.util.LogUtils
import com.draroria.earnmore.utils.ApiNet
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * OkHttp calls both methods on its own worker thread, so every dialog and fragment change is
 * posted to mHandler instead of being done here.
 */
class HomeRefreshCallback(private val dialog: Dialog,private val fragment: HomeFragment) : Callback {
    /**
     * Called when the request could not be executed due to cancellation, a connectivity problem or
     * timeout. Because networks can fail during an exchange, it is possible that the remote server
     * accepted the request before the failure.
     *
     * @param call
     * @param e
     */
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        ApiNet.instance.mHandler.post(HomeRefreshFailureRunnable(dialog,fragment))
    }

    /**
     * Called when the HTTP response was successfully returned by the remote server. The callback may
     * proceed to read the response body with [Response.body]. The response is still live
     * until its response body is closed. The recipient of the callback may even consume the response
     * body on another thread.
     *
     *
     * Note that transport-layer success (receiving a HTTP response code, headers and body) does
     * not necessarily indicate application-layer success: `response` may still indicate
     * an unhappy HTTP response code like 404 or 500.
     *
     * @param call
     * @param response
     */
    override fun onResponse(call: Call, response: Response) {
        if (response.code != 200) {
            LogUtils.e(call.request().url, call.request().headers, response.code, response.message)
            response.close()
            ApiNet.instance.mHandler.post(HomeRefreshResponseFailureRunnable(response,dialog,fragment))
        } else {
            // The body is read here, before posting, because string() does blocking I/O and a body
            // can be consumed only once. A null body becomes an empty string.
            val str=response.body?.string().orEmpty()
            LogUtils.e(call.request().url, call.request().headers, str)
            ApiNet.instance.mHandler.post(HomeRefreshResponseRunnable(str,dialog,fragment))
        }
    }
}
