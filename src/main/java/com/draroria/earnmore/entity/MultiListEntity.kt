package com.draroria.earnmore.entity

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * One row of a multi-type list: itemType picks the row layout, item is what the row shows.
 */
class MultiListEntity<T>(override val itemType: Int, val item: T) : MultiItemEntity
