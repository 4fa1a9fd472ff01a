/*
 * This Runnable runs on the UI thread when the home info response fails or has no body. It shows
 * the response's HTTP status message as a toast, or a fixed text if that message is empty.
 */
package com.draroria.earnmore.utils

import com.blankj.utilcode.util.ToastUtils
import com.draroria.earnmore.entity.BaseEntity
import com.draroria.earnmore.entity.HomeInfoEntity
import okhttp3.Response

internal class RoundRedHelperStartResponseFailure(private val response: Response): Runnable {
    override fun run() {
        val entity = BaseEntity<HomeInfoEntity>(-1, null, response.message.ifEmpty { "网络请求错误" }, false)
        if (entity.code != 0) {
            ToastUtils.showShort(entity.msg)
        } else {
            RoundRedHelper.instance.info = entity.data
            RoundRedHelper.instance.refreshData()
        }
    }
}
