/*
 * Gson-mapped ad configuration: one nested object keyed by ad format and one keyed by scene code,
 * every value a nullable string.
 */
package com.draroria.earnmore.entity

import com.google.gson.annotations.SerializedName

data class AdConfigEntity(

        @SerializedName("adscene")
        var adscene: Adscene?,



        @SerializedName("scene")
        var scene: Scene?

) {


    /**
     * Each field holds the string for one ad format; a key absent from the JSON leaves its field
     * null.
     */
    data class Adscene (

            @SerializedName("banner")
            var banner: String?,

            @SerializedName("interstitial")
            var interstitial: String?,


            @SerializedName("reward")
            var reward: String?,

            @SerializedName("splash")
            var splash: String?

    )

    /**
     * Scene codes keep the JSON key names unchanged, each mapping to a nullable string.
     */
    data class Scene (

            @SerializedName("kp")
            var kp: String?,

            @SerializedName("hbbq")
            var hbbq: String?,

            @SerializedName("zsbx")
            var zsbx: String?,

            @SerializedName("sp")
            var sp: String?,

            @SerializedName("lyb")
            var lyb: String?,

            @SerializedName("rw")
            var rw: String?,


            @SerializedName("dk")
            var dk: String?

    )

}
