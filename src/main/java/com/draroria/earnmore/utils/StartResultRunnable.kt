/*
 * Parses the start response body on mHandler's thread. On code 0, it stores the data in
 * RoundRedHelper's singleton and refreshes it; otherwise it shows the server message as a toast.
 */
package com.draroria.earnmore.utils

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.draroria.earnmore.entity.BaseEntity
import com.draroria.earnmore.entity.HomeInfoEntity

class StartResultRunnable(private val str: String) : Runnable {

    override fun run() {
        val baseEntity: BaseEntity<HomeInfoEntity> = parseEntity<HomeInfoEntity>(
            str,
            GsonUtils.getType(BaseEntity::class.java, HomeInfoEntity::class.java)
        )
        // A missing code counts as -1, so it is treated as a failure and toasted.
        val code = baseEntity.code ?: -1
        if (code == 0) {
            //success
            RoundRedHelper.instance.info = baseEntity.data
            // info is assigned first, so anything refreshData reads from it is already the new
            // data.
            RoundRedHelper.instance.refreshData()
        } else {
            ToastUtils.showShort(baseEntity.msg)
        }
    }
}
