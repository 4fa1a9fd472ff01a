/*
 * Loads the daily task list in one synchronous POST and wraps the outcome in
 * BaseEntity<TaskEntity>. The connection check comes first, so no request is built offline. Call
 * failures and non-200 statuses become code -1 entities, while a 200 body goes to parseEntity with
 * a generic type built by GsonUtils.
 */
package com.draroria.earnmore.tab

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.draroria.earnmore.entity.BaseEntity
import com.draroria.earnmore.entity.TaskEntity
import com.draroria.earnmore.utils.ApiNet
import com.draroria.earnmore.utils.parseEntity
import java.io.IOException
import okhttp3.Call
import okhttp3.Response

//获取每日任务列表
internal fun fetchDayTasks(): BaseEntity<TaskEntity> {
    val url = "/reward/task/getDayList"
    val resultBeanBase: BaseEntity<TaskEntity>
    if (NetworkUtils.isConnected()) {
        val request = ApiNet
            .instance.createRequest(url, null, "post")
        val call: Call = ApiNet
            .instance.mClient.newCall(request)
        val resp: Response = try {
            call.execute()
        } catch (e: IOException) {
            e.printStackTrace()
            return BaseEntity(-1, null, "网络请求错误", false)
        }

        if (resp.code == 200) {
            val result = resp.body?.string() ?: ""
            LogUtils.e(call.request().url, call.request().headers, result)

            // getType builds the parameterized type BaseEntity<TaskEntity> so Gson can fill the
            // generic data field.
            val jsonType = GsonUtils.getType(
                BaseEntity::class.java,
                TaskEntity::class.java
            )
            resultBeanBase = parseEntity<TaskEntity>(result, jsonType)
        } else {
            LogUtils.e(call.request().url, call.request().headers, resp.code, resp.message)
            // The error path never reads the body, so the response is closed here to release the
            // connection.
            resp.close()
            resultBeanBase = BaseEntity<TaskEntity>(-1, null, resp.message.ifEmpty { "网络请求错误" }, false)
        }
    } else {
        resultBeanBase = BaseEntity<TaskEntity>(-1, null, "当前网络不可用", false)
    }

    return resultBeanBase
}
