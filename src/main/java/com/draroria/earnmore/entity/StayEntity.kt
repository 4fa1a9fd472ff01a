package com.draroria.earnmore.entity

import com.google.gson.annotations.SerializedName

/**
 * How many rewards wait on the tab of this type (0 to 3).
 */
data class StayEntity(
    @SerializedName("type") var type: Int?,
    @SerializedName("stayCount") var stayCount: Int?,
)
