package com.draroria.earnmore.entity

import com.google.gson.annotations.SerializedName

/**
 * The amounts the ring's award dialog offers: all of it, or only the red packet part.
 */
data class HomeCircleEntity(
    @SerializedName("allRed") var allRed: Double?,
    @SerializedName("allDiamond") var allDiamond: Double?,
    @SerializedName("portionRed") var portionRed: Double?,
)
