/*
 * Turns the result of an OkHttp call into a BaseEntity holding a list and hands it to the caller's
 * lambda. Every outcome is posted through ApiNet.instance.mHandler, so the lambda runs on that
 * handler's thread. Errors arrive as an entity built from -1, null, a message and false.
 */
package com.draroria.earnmore.utils

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.draroria.earnmore.entity.BaseEntity
import java.io.IOException
import java.net.HttpURLConnection
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class ApiNetListCallback(private val callBack: (BaseEntity<List<Any>>) -> Unit) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        ApiNet.instance.mHandler.post {
            callBack(BaseEntity(-1, null, "网络请求错误", false))
        }
    }

    override fun onResponse(call: Call, response: Response) {
        // Only status 200 counts as success, so 204 or 201 also go down this error path.
        if (response.code != HttpURLConnection.HTTP_OK) {
            LogUtils.e(call.request().url, call.request().headers, response.code, response.message)
            response.close()
            ApiNet.instance.mHandler.post {
                // HTTP/2 responses carry an empty reason phrase, which falls back to the default
                // text.
                callBack(BaseEntity(-1, null, response.message.ifEmpty { "网络请求错误" }, false))
            }
            return
        }
        // The body is read here, off the handler, and a missing body becomes an empty string for
        // parseEntity.
        val json = response.body?.string() ?: ""
        LogUtils.e(call.request().url, call.request().headers, json)
        ApiNet.instance.mHandler.post {
            // Parse as BaseEntity<List<Any>>
            val entity: BaseEntity<List<Any>> = parseEntity<List<Any>>(
                json,
                GsonUtils.getType(BaseEntity::class.java, GsonUtils.getListType(Any::class.java))
            )
            callBack(entity)
        }
    }

}
