/*
 * Requests the home page user info with a blocking POST and returns it as
 * BaseEntity<HomeInfoEntity>. The flow matches the other fetch helpers: check the network, execute
 * the call, then either parse a 200 body or build a code -1 entity.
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
import okhttp3.Call
import okhttp3.Response

//-------获取页面信息----------

//获取页面接口
internal fun fetchHomeInfo(): BaseEntity<HomeInfoEntity> {
    val url = "/user/user/getIndexUser"
    val resultBeanBase: BaseEntity<HomeInfoEntity>
    if (NetworkUtils.isConnected()) {
        val request = ApiNet
            .instance.createRequest(url, null, "post")
        val call: Call = ApiNet
            .instance.mClient.newCall(request)
        val resp: Response = try {
            call.execute()
        } catch (e: IOException) {
            e.printStackTrace()
            // Returning early skips the status check because there is no Response to inspect.
            return BaseEntity(-1, null, "网络请求错误", false)
        }

        if (resp.code == 200) {
            val result = resp.body?.string() ?: ""
            LogUtils.e(call.request().url, call.request().headers, result)

            val jsonType = GsonUtils.getType(
                BaseEntity::class.java,
                HomeInfoEntity::class.java
            )
            resultBeanBase = parseEntity<HomeInfoEntity>(result, jsonType)
        } else {
            // The status code and reason phrase are logged in place of a body.
            LogUtils.e(call.request().url, call.request().headers, resp.code, resp.message)
            resp.close()
            // An empty reason phrase falls back to the default error text, so the message handed
            // back is never blank.
            resultBeanBase = BaseEntity<HomeInfoEntity>(-1, null, resp.message.ifEmpty { "网络请求错误" }, false)
        }
    } else {
        resultBeanBase = BaseEntity<HomeInfoEntity>(-1, null, "当前网络不可用", false)
    }

    return resultBeanBase
}
