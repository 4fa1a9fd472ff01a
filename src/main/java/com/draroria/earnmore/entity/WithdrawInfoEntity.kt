package com.draroria.earnmore.entity

import com.google.gson.annotations.SerializedName

data class WithdrawInfoEntity(
    @SerializedName("diamondNum") var diamondNum: Double?,
    @SerializedName("diamondExchangeNum") var diamondExchangeNum: Double?,
    @SerializedName("rpExchangeNum") var rpExchangeNum: Double?,
    @SerializedName("loginCount") var loginCount: Int?,
    @SerializedName("level") var level: Int?,
    @SerializedName("diamondWithdrawList") var diamondWithdrawList: List<Item>?,
    @SerializedName("redWithdrawList") var redWithdrawList: List<Item>?,
) {
    /**
     * One withdrawal option and its conditions.
     */
    data class Item(
        @SerializedName("id") var id: Int?,
        @SerializedName("amount") var amount: Double?,
        @SerializedName("limitWithdrawTime") var limitWithdrawTime: Int?,
        @SerializedName("goldCondition") var goldCondition: Double?,
        @SerializedName("loginLimit") var loginLimit: Int?,
        @SerializedName("levelLimit") var levelLimit: Int?,
    ) {
        // Set on screen only, never by the server.
        @Transient
        var isSelected = false

        /**
         * Why the selected option can't be withdrawn now; null when it can.
         */
        @Transient
        var disableReason: String? = null
    }
}
