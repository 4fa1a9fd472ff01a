/*
 * Generic Gson response wrapper holding a code, message and success flag around a nullable payload
 * of type T.
 */
package com.draroria.earnmore.entity

import com.google.gson.annotations.SerializedName

data class BaseEntity<T>(

    @SerializedName("code")
    var code: Int?,


    @SerializedName("data")
    var data: T?,

    @SerializedName("msg")
    var msg: String?,

    @SerializedName("success")
    var success: Boolean?,

    @SerializedName("isAll")
    var isAll: Boolean = false


)
