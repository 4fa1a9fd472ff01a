package com.draroria.earnmore.entity

import com.google.gson.annotations.SerializedName

/**
 * The treasure box: how often it was opened today, the milliseconds until it opens again and the
 * diamonds it gives.
 */
data class BoxRewardEntity(
    @SerializedName("count") var count: Int?,
    @SerializedName("countdown") var countdown: Int?,
    @SerializedName("beginAroundTime") var beginAroundTime: String?,
    @SerializedName("diamond") var diamond: Int?,
)
