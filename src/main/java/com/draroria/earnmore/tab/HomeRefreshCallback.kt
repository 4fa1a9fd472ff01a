/*
 * OkHttp asynchronous callback for the refresh request. It runs on an OkHttp worker thread, reads
 * everything it needs from the response there, and posts one of three runnables to
 * ApiNet.instance.mHandler. That handler thread then decides whether to dismiss the dialog and
 * reload the fragment, or show a toast.
 */
package com.draroria.earnmore.tab

import android.app.Dialog
import com.blankj.utilcode.util.LogUtils
import com.draroria.earnmore.utils.ApiNet
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

class HomeRefreshCallback(private val dialog: Dialog,private val fragment: HomeFragment) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        // IOException failures carry no response, so the runnable only receives the dialog and
        // fragment.
        ApiNet.instance.mHandler.post(HomeRefreshFailureRunnable(dialog,fragment))
    }

    override fun onResponse(call: Call, response: Response) {
        if (response.code != 200) {
            LogUtils.e(call.request().url, call.request().headers, response.code, response.message)
            // Closing before posting is safe because the runnable reads only response.message, not
            // the body.
            response.close()
            ApiNet.instance.mHandler.post(HomeRefreshResponseFailureRunnable(response,dialog,fragment))
        } else {
            // The body can be consumed only once and may block, so it is read here on the worker
            // thread and only the string is posted.
            val str=response.body?.string().orEmpty()
            LogUtils.e(call.request().url, call.request().headers, str)
            ApiNet.instance.mHandler.post(HomeRefreshResponseRunnable(str,dialog,fragment))
        }
    }
}
