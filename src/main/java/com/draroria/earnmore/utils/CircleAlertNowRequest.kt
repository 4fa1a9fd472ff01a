/*
 * Fetches the index user info synchronously and turns every outcome into a BaseEntity: offline, an
 * IOException, a non-200 status, or a parsed body.
 */
package com.draroria.earnmore.utils

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.draroria.earnmore.entity.BaseEntity
import com.draroria.earnmore.entity.HomeInfoEntity
import java.io.IOException

// Blocking request; meant to run on a background dispatcher.
internal suspend fun circleAlertNowRequest(): BaseEntity<HomeInfoEntity> {
    // Connectivity is checked before any request is built, so no call is made while offline.
    return if (!NetworkUtils.isConnected()) {
        BaseEntity(-1, null, "当前网络不可用", false)
    } else {
        val request = ApiNet.instance.createRequest("/user/user/getIndexUser", null, "post")
        val call = ApiNet.instance.mClient.newCall(request)
        // execute() blocks the calling thread until a response arrives, or throws IOException,
        // which becomes a code -1 entity.
        val response = try {
            call.execute()
        } catch (e: IOException) {
            e.printStackTrace()
            // This return leaves the whole function, not just the try expression.
            return BaseEntity(-1, null, "网络请求错误", false)
        }
        // Only exactly 200 counts as success. A 204 or a 404, for example, closes the response and
        // yields code -1 with the reason phrase, or the fallback message when the phrase is empty.
        if (response.code != 200) {
            LogUtils.e(
                call.request().url,
                call.request().headers,
                response.code,
                response.message
            )
            response.close()
            BaseEntity(
                -1,
                null,
                response.message.ifEmpty { "网络请求错误" },
                false
            )
        } else {
            // A null body becomes an empty string, which is still passed to parseEntity.
            val str = response.body?.string().orEmpty()
            LogUtils.e(call.request().url, call.request().headers, str)

            parseEntity<HomeInfoEntity>(
                str,
                GsonUtils.getType(
                    BaseEntity::class.java,
                    HomeInfoEntity::class.java
                )
            )
        }
    }
}
