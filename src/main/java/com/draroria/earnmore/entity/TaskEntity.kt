/*
 * Models a task listing parsed by Gson: top-level totals and text with a nested list of daily task
 * entries.
 */
package com.draroria.earnmore.entity

import com.google.gson.annotations.SerializedName

/**
 * dayTaskList stays null, not empty, when the key is absent.
 */
data class TaskEntity (
    @SerializedName("dayTaskList") var dayTaskList : List<DayTask>?,
    @SerializedName("diamondCount") var diamondCount : Int?,
    @SerializedName("times") var times : Int?,
    @SerializedName("text") var text : String?
) {
    /**
     * One daily task entry; every field is nullable, so any missing key leaves null.
     */
    data class DayTask(
        @SerializedName("doneTimes") var doneTimes: Int?,
        @SerializedName("id") var id: Int?,
        @SerializedName("reward") var reward: Double?,
        @SerializedName("state") var state: Int?,
        @SerializedName("rewardType") var rewardType: Int?,
        @SerializedName("text") var text: String?,
        @SerializedName("times") var times: Int?,

        @SerializedName("diamond") var diamond: Double?,
        @SerializedName("portionReward") var portionReward: Double?,
        @SerializedName("allReward") var allReward: Double?,
    )
}
