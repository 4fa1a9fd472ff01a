/*
 * Loads the home user info from getIndexUser, sending no parameters, and maps the reply to
 * BaseEntity of HomeInfoEntity. An IO failure becomes a null response instead of an early return,
 * so every outcome passes through one if chain.
 */
package com.draroria.earnmore.utils

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.draroria.earnmore.entity.BaseEntity
import com.draroria.earnmore.entity.HomeInfoEntity
import java.io.IOException

/**
 * execute() blocks the calling thread until the response arrives. Being offline, a failed call or
 * a non-200 status yields an entity with code -1.
 */
private suspend fun fetchIndexUser(): BaseEntity<HomeInfoEntity> = if (!NetworkUtils.isConnected()) {
    BaseEntity(-1, null, "当前网络不可用", false)
} else {
    val request = ApiNet.instance.createRequest("/user/user/getIndexUser", null, "post")
    val newCall = ApiNet.instance.mClient.newCall(request)
    val response = try {
        newCall.execute()
    } catch (e: IOException) {
        e.printStackTrace()
        null
    }
    val actualUrl = newCall.request().url
    if (response == null) {
        BaseEntity(-1, null, "网络请求错误", false)
    } else if (response.code != 200) {
        LogUtils.e(actualUrl, newCall.request().headers, response.code, response.message)
        response.close()
        BaseEntity(-1, null, response.message.ifEmpty { "网络请求错误" }, false)
    } else {
        // A 200 reply with no body still parses an empty string. string() also closes the body,
        // which is why only the non-200 branch calls close().
        val string = response.body?.string() ?: ""
        LogUtils.e(actualUrl, newCall.request().headers, string)
        val type = GsonUtils.getType(BaseEntity::class.java, HomeInfoEntity::class.java)
        parseEntity<HomeInfoEntity>(string, type)
    }
}
