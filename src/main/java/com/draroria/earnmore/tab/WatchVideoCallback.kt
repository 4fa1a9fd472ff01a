/*
 * OkHttp callback for the watch-video request that turns each outcome into a runnable posted to
 * ApiNet's handler, so no view work runs on OkHttp's thread. An IOException leads to
 * WatchVideoNetworkErrorRunnable, a non-200 status to WatchVideoResponseErrorRunnable, and a 200
 * body to WatchVideoParseRunnable.
 */
package com.draroria.earnmore.tab

import com.blankj.utilcode.util.LogUtils
import com.draroria.earnmore.utils.ApiNet
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

class WatchVideoCallback(private val fragment:TaskFragment): Callback {
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        ApiNet.instance.mHandler.post(WatchVideoNetworkErrorRunnable(fragment))
    }

    override fun onResponse(call: Call, response: Response) {
        if (response.code != 200) {
            LogUtils.e(call.request().url, call.request().headers, response.code, response.message)
            // The body is never read on this path, so it is closed here. The runnable uses only
            // the status message.
            response.close()
            ApiNet.instance.mHandler.post(WatchVideoResponseErrorRunnable(response, fragment))
        } else {
            // A null body becomes an empty string, which is still passed to the parser.
            val resp = response.body?.string() ?: ""
            LogUtils.e(call.request().url, call.request().headers, resp)
            ApiNet.instance.mHandler.post(WatchVideoParseRunnable(resp, fragment))
        }
    }
}
