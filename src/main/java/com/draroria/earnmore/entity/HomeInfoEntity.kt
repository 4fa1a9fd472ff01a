/*
 * Gson-mapped balances, a count and a video flag; every field is nullable, so callers must handle
 * keys missing from the JSON.
 */
package com.draroria.earnmore.entity

import com.google.gson.annotations.SerializedName

data class HomeInfoEntity(

    @SerializedName("diamondBalance")
    var diamondBalance: Double?,

    @SerializedName("aroundRedCont")
    var aroundRedCont: Int?,

    @SerializedName("watchVideo")
    var watchVideo: Boolean?,
    @SerializedName("redPacketBalance")
    var redPacketBalance: Double?

)
