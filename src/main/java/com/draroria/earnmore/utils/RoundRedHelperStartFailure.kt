/*
 * This Runnable runs on the UI thread when the home info request fails in transport, and it shows
 * a fixed error text as a toast.
 */
package com.draroria.earnmore.utils

import com.blankj.utilcode.util.ToastUtils
import com.draroria.earnmore.entity.BaseEntity
import com.draroria.earnmore.entity.HomeInfoEntity

internal class RoundRedHelperStartFailure: Runnable {
    override fun run() {
        val entity = BaseEntity<HomeInfoEntity>(-1, null, "网络请求错误", false)
        if (entity.code != 0) {
            ToastUtils.showShort(entity.msg)
        } else {
            RoundRedHelper.instance.info = entity.data
            RoundRedHelper.instance.refreshData()
        }
    }
}
