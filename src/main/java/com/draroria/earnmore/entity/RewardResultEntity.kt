/*
 * Carries reward totals parsed from JSON by Gson.
 */
package com.draroria.earnmore.entity

import com.google.gson.annotations.SerializedName

/**
 * Each field accepts its value name or any alternate key; the last one read wins.
 */
data class RewardResultEntity (
    @SerializedName(value = "allDiamond",alternate = ["diamondNum", "diamondReward", "taskDiamond"]) var allDiamond : Double?,
    @SerializedName(value = "allRed", alternate = ["taskReward"]) var allRed : Double?,
    @SerializedName(value = "portionReward", alternate = ["aroundAmount"]) var portionReward : Double?,
)
