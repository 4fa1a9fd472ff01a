/*
 * The clock-in page's data as Gson parses it: the clock-in day, two watch counts and the list of
 * clock-in rewards, each one a ClockIn. Every field is nullable, so a field missing from the reply
 * stays null rather than failing the parse.
 */
package com.draroria.earnmore.entity

import com.google.gson.annotations.SerializedName

data class SignEntity(
    @SerializedName("clockInDay") var clockInDay: Int?,
    @SerializedName("watchCount") var watchCount: Int?,
    @SerializedName("watchSumCount") var watchSumCount: Int?,
    @SerializedName("clockInList") var clockInList: List<ClockIn?>?,
) {
    /**
     * One clock-in reward: state 1 can be claimed.
     */
    data class ClockIn(
        @SerializedName("id") var id: Int?,
        @SerializedName("text") var text: String?,
        @SerializedName("times") var times: Int?,
        @SerializedName("state") var state: Int?,
        @SerializedName("reward") var reward: Double?,
        @SerializedName("allReward") var allReward: Double?,
        @SerializedName("portionReward") var portionReward: Double?,
        @SerializedName("diamond") var diamond: Double?,
    )
}
