/*
 * Asks the server to receive rewards for a caller-given count and returns the parsed reply,
 * leaving the payload untyped as Any. It uses the blocking execute() call, so it holds the calling
 * thread until a response or failure arrives.
 */
package com.draroria.earnmore.utils

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.draroria.earnmore.entity.BaseEntity
import java.io.IOException

internal suspend fun fetchAroundToReceive(count: Int): BaseEntity<Any> {
    val map = mapOf(
        "aroundCount" to count
    )
    return if (!NetworkUtils.isConnected()) {
        BaseEntity(-1, null, "当前网络不可用", false)
    } else {
        val request = ApiNet.instance.createRequest("/reward/home/aroundToReceive", map, "post")
        val newCall = ApiNet.instance.mClient.newCall(request)
        val response = try {
            newCall.execute()
        } catch (e: IOException) {
            e.printStackTrace()
            // Returning from inside the try expression ends the function, so the status check
            // below runs only with a real response.
            return BaseEntity(-1, null, "网络请求错误", false)
        }
        val actualUrl = newCall.request().url
        if (response.code != 200) {
            LogUtils.e(actualUrl, newCall.request().headers, response.code, response.message)
            response.close()
            BaseEntity(-1, null, response.message.ifEmpty { "网络请求错误" }, false)
        } else {
            val string = response.body?.string() ?: ""
            LogUtils.e(actualUrl, newCall.request().headers, string)
            val type = GsonUtils.getType(BaseEntity::class.java, Any::class.java)
            parseEntity<Any>(string, type)
        }
    }
}
