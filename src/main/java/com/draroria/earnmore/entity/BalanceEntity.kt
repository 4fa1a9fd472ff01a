/*
 * The user's red packet and diamond balances; Gson leaves any missing field null.
 */
package com.draroria.earnmore.entity

import com.google.gson.annotations.SerializedName

data class BalanceEntity(
    @SerializedName("redPacketBalance") var redPacketBalance: Double?,
    @SerializedName("diamondBalance") var diamondBalance: Double?,
)
