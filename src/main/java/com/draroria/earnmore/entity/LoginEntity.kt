/*
 * Holds a login response as Gson maps it: nullable profile and session fields plus device and
 * account flags.
 */
package com.draroria.earnmore.entity

import com.google.gson.annotations.SerializedName

/**
 * Missing string or id keys stay null; missing flags read as false.
 */
data class LoginEntity (
    @SerializedName("headImage") var headImage : String?,
    @SerializedName("loginTime") var loginTime : String?,
    @SerializedName("nickName") var nickName : String?,
    @SerializedName("phone") var phone : String?,
    @SerializedName("regTime") var regTime : String?,
    @SerializedName("token") var token : String?,
    @SerializedName("userId") var userId : Long?,

    @SerializedName("isNewDevice") var isNewDevice : Boolean = false,
    @SerializedName("isReciveNewRed") var isReciveNewRed : Boolean = false,
    @SerializedName("isValidDevice") var isValidDevice : Boolean = false,
    @SerializedName("isBind") var isBind : Boolean = false,
)
