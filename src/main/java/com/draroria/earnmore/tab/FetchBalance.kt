/*
 * Fetches the account balance with a blocking OkHttp call and reports failure inside the returned
 * BaseEntity<BalanceEntity>. No connection, an IOException from the call and any status other than
 * 200 each give code -1, null data and a message. A 200 body is logged and then parsed through
 * parseEntity.
 */
package com.draroria.earnmore.tab

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.draroria.earnmore.entity.BalanceEntity
import com.draroria.earnmore.entity.BaseEntity
import com.draroria.earnmore.utils.ApiNet
import com.draroria.earnmore.utils.parseEntity
import java.io.IOException
import okhttp3.Call
import okhttp3.Response

//获取账户余额
internal fun fetchBalance(): BaseEntity<BalanceEntity> {
    val url = "/user/user/getAccountBalance"
    val resultBeanBase: BaseEntity<BalanceEntity>
    if (NetworkUtils.isConnected()) {
        val request = ApiNet
            .instance.createRequest(url, null, "post")
        val call: Call = ApiNet
            .instance.mClient.newCall(request)
        val resp: Response = try {
            // execute blocks until the server answers, so this must run off the main thread.
            call.execute()
        } catch (e: IOException) {
            e.printStackTrace()
            return BaseEntity(-1, null, "网络请求错误", false)
        }

        if (resp.code == 200) {
            // string() reads and closes the body, and a missing body becomes an empty string
            // before parsing.
            val result = resp.body?.string() ?: ""
            LogUtils.e(call.request().url, call.request().headers, result)

            val jsonType = GsonUtils.getType(
                BaseEntity::class.java,
                BalanceEntity::class.java
            )
            resultBeanBase = parseEntity<BalanceEntity>(result, jsonType)
        } else {
            LogUtils.e(call.request().url, call.request().headers, resp.code, resp.message)
            resp.close()
            resultBeanBase = BaseEntity<BalanceEntity>(-1, null, resp.message.ifEmpty { "网络请求错误" }, false)
        }
    } else {
        resultBeanBase = BaseEntity<BalanceEntity>(-1, null, "当前网络不可用", false)
    }

    return resultBeanBase
}
