/*
 * Gson-mapped pair of a content string and an image string, both nullable.
 */
package com.draroria.earnmore.entity

import com.google.gson.annotations.SerializedName

data class BarrageItemEntity(

        @SerializedName("barrageContent")
        var barrageContent: String?,

        @SerializedName("headImage")
        var headImage: String?


)
