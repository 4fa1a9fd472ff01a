/*
 * Builds a code -1 BaseEntity from a non-successful HTTP response and branches on its code like
 * the barrage success path. Only code 0 touches the barrage list and view.
 */
package com.draroria.earnmore.tab

import com.draroria.earnmore.entity.BarrageItemEntity
import com.draroria.earnmore.entity.BaseEntity
import okhttp3.Response

class HomeBarrageResponseFailureRunnable(private val response: Response, private val fragment: HomeFragment) : Runnable {
    override fun run() {
        // ifEmpty keeps the fixed message when the HTTP reason phrase is blank, which is common
        // for HTTP/2 responses in OkHttp.
        val entity = BaseEntity<List<BarrageItemEntity>>(-1, null, response.message.ifEmpty { "网络请求错误" }, false)
        when (entity.code) {
            0 -> {
                fragment.barrageList.addAll(entity.data.orEmpty())
                fragment.mBarrageView.onPause()
                fragment.mBarrageView.start()
            }
            else -> {
            }
        }
    }
}
