/*
 * Performs a blocking POST to /user/user/getIndexUser and returns BaseEntity<HomeInfoEntity>.
 * Every failure becomes a code -1 entity instead of an exception. Being synchronous, it must not
 * be called on the Android main thread, where OkHttp's execute is rejected.
 */
package com.draroria.earnmore.tab

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.draroria.earnmore.entity.BaseEntity
import com.draroria.earnmore.entity.HomeInfoEntity
import com.draroria.earnmore.utils.ApiNet
import com.draroria.earnmore.utils.parseEntity
import java.io.IOException

class HomeInitDataRequest {

    fun load() : BaseEntity<HomeInfoEntity>{
        // The connectivity check returns early, so no request is built while offline.
        return if (!NetworkUtils.isConnected()) {
            BaseEntity(-1, null, "当前网络不可用", false)
        } else {
            val request = ApiNet.instance.createRequest("/user/user/getIndexUser", null, "post")
            val call = ApiNet.instance.mClient.newCall(request)
            val response = try {
                call.execute()
            } catch (e: IOException) {
                e.printStackTrace()
                // This return leaves load itself, not just the try expression.
                return BaseEntity(-1, null, "网络请求错误", false)
            }
            // Only exactly 200 counts as success, so other 2xx codes take the failure path.
            if (response.code != 200) {
                LogUtils.e(call.request().url, call.request().headers, response.code, response.message)
                // The body is never read on this path, so the response is closed explicitly to
                // release the connection; message stays readable afterwards.
                response.close()
                BaseEntity(-1, null, response.message.ifEmpty { "网络请求错误" }, false)
            } else {
                // string() reads the body fully and closes it, and a null body yields an empty
                // string.
                val str=response.body?.string().orEmpty()
                LogUtils.e(call.request().url, call.request().headers, str)
                parseEntity<HomeInfoEntity>(str, GsonUtils.getType(BaseEntity::class.java, HomeInfoEntity::class.java))
            }
        }
    }
}
