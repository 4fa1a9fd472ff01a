/*
 * Receives the OkHttp result of a withdraw submission and posts one follow-up Runnable to
 * ApiNet.instance.mHandler for each outcome: a transport failure, a 200 reply to parse, or any
 * other status. Each Runnable gets the same loading dialog, fragment and item, so whichever one
 * runs closes the dialog and reports the result. OkHttp calls these methods on its own dispatcher
 * threads, so the dialog and fragment work is handed off to the handler.
 */
package com.draroria.earnmore.tab

import com.blankj.utilcode.util.LogUtils
import com.draroria.earnmore.dialog.LoadingDialog
import com.draroria.earnmore.entity.WithdrawInfoEntity
import com.draroria.earnmore.utils.ApiNet

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * 提交请求回调
 */
internal class WithdrawActionCallback(
    private val loading: LoadingDialog,
    private val fragment: WithdrawFragment,
    private val item: WithdrawInfoEntity.Item
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        ApiNet.instance.mHandler.post(WithdrawActionFailureRunnable(loading, fragment, item))
    }

    override fun onResponse(call: Call, response: Response) {
        // Only exactly 200 is parsed; other 2xx codes such as 204 take the error path.
        when (response.code) {
            200 -> {
                // string() reads the whole body and closes it; a missing body becomes an empty
                // string for the parser.
                val str = response.body?.string() ?: ""
                LogUtils.e(call.request().url, call.request().headers, str)
                ApiNet.instance.mHandler.post(WithdrawActionParseRunnable(str, loading, fragment, item))
            }
            else -> {
                LogUtils.e(call.request().url, call.request().headers, response.code, response.message)
                // The unread body is closed here to free the connection; the error Runnable later
                // reads only response.message, which stays available after close.
                response.close()
                ApiNet.instance.mHandler.post(WithdrawActionResponseErrorRunnable(response, loading, fragment, item))
            }
        }
    }
}
