/*
 * Parses a JSON response into BaseEntity<List<BarrageItemEntity>>. On code 0 it appends the items
 * to the fragment's barrage list and pauses and then starts the barrage view. Any other code
 * leaves both the list and the view unchanged.
 */
package com.draroria.earnmore.tab

import com.blankj.utilcode.util.GsonUtils
import com.draroria.earnmore.entity.BarrageItemEntity
import com.draroria.earnmore.entity.BaseEntity
import com.draroria.earnmore.utils.parseEntity

class HomeBarrageResponseRunnable(private val str: String, private val fragment: HomeFragment) : Runnable {
    override fun run() {
        // Gson loses generic arguments at runtime, so the nested type
        // BaseEntity<List<BarrageItemEntity>> is built by hand. Without it, list elements would
        // not be parsed as BarrageItemEntity.
        val listType = GsonUtils.getListType(BarrageItemEntity::class.java)
        val entity: BaseEntity<List<BarrageItemEntity>> = parseEntity<List<BarrageItemEntity>>(str, GsonUtils.getType(BaseEntity::class.java, listType))
        when (entity.code) {
            0 -> {
                // Items are added after any already in the list, and null data adds nothing.
                fragment.barrageList.addAll(entity.data.orEmpty())
                fragment.mBarrageView.onPause()
                fragment.mBarrageView.start()
            }
            else -> {
            }
        }
    }
}
