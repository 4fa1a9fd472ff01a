/*
 * Holds the app's saved settings and its image addresses. SP maps each property to a key of the
 * same name in utilcode's default SPUtils store and reads or writes through on every access, so
 * nothing is kept in memory here. Image builds each image address from ApiNet's baseUrl at every
 * read, so a changed baseUrl, as the tests set it, takes effect on the next read.
 */
package com.draroria.earnmore.utils

import com.blankj.utilcode.util.SPUtils
import java.util.UUID

object Api {
    /**
     * What the app keeps between starts, in the default SharedPreferences.
     */
    object SP {
        /**
         * A getter rather than a stored value, so each access asks SPUtils for its default
         * instance again.
         */
        private val sp get() = SPUtils.getInstance()

        /**
         * Made once, on the first read, and kept.
         */
        val deviceId: String
            get() = sp.getString("deviceId").ifEmpty { UUID.randomUUID().toString().also { sp.put("deviceId", it) } }
        /**
         * False until the agreement is accepted; LaunchActivity reads it to skip the consent
         * dialog.
         */
        var agreePrivacy: Boolean
            get() = sp.getBoolean("agreePrivacy")
            set(value) = sp.put("agreePrivacy", value)
        /**
         * Sent as the token header of every request by ApiNet.createRequest; while unset it reads
         * as empty, which LaunchActivity takes as the cue for the device check.
         */
        var token: String
            get() = sp.getString("token")
            set(value) = sp.put("token", value)
        /**
         * Unset booleans read as false, so login, isBind and isNewDevice start false.
         */
        var login: Boolean
            get() = sp.getBoolean("login")
            set(value) = sp.put("login", value)
        var isBind: Boolean
            get() = sp.getBoolean("isBind")
            set(value) = sp.put("isBind", value)
        var isNewDevice: Boolean
            get() = sp.getBoolean("isNewDevice")
            set(value) = sp.put("isNewDevice", value)
        /**
         * nickname, headImg and phone read as empty strings until set.
         */
        var nickname: String
            get() = sp.getString("nickname")
            set(value) = sp.put("nickname", value)
        var headImg: String
            get() = sp.getString("headImg")
            set(value) = sp.put("headImg", value)
        var phone: String
            get() = sp.getString("phone")
            set(value) = sp.put("phone", value)
        var userId: Long
            get() = sp.getLong("userId")
            set(value) = sp.put("userId", value)

        /**
         * AppTest stores !newUser here, so the new-user red packet shows only when this reads
         * false.
         */
        fun isReciveNewRed() = sp.getBoolean("isReciveNewRed")

        fun setReciveNewRed(received: Boolean) = sp.put("isReciveNewRed", received)

        fun setLastSplashTime(time: Long) = sp.put("lastSplashTime", time)
    }

    /**
     * The app's images, served by the backend.
     */
    object Image {
        /**
         * url("homeBox") gives baseUrl followed by /images/homeBox.png.
         */
        private fun url(name: String) = "${ApiNet.instance.baseUrl}/images/$name.png"

        /**
         * Each property's name matches its file name, so an image is added with one more line of
         * the same form.
         */
        val barrageOff get() = url("barrageOff")
        val barrageOn get() = url("barrageOn")
        val dialog_btn_left_line get() = url("dialog_btn_left_line")
        val dialog_btn_right_line get() = url("dialog_btn_right_line")
        val dialog_check_yes get() = url("dialog_check_yes")
        val dialog_close_circle get() = url("dialog_close_circle")
        val dialog_close_white get() = url("dialog_close_white")
        val dialog_diamond_big get() = url("dialog_diamond_big")
        val dialog_diamond_left get() = url("dialog_diamond_left")
        val dialog_diamond_right get() = url("dialog_diamond_right")
        val dialog_finger get() = url("dialog_finger")
        val dialog_login_top get() = url("dialog_login_top")
        val dialog_login_wechat_big get() = url("dialog_login_wechat_big")
        val dialog_new_bg get() = url("dialog_new_bg")
        val dialog_new_left_line get() = url("dialog_new_left_line")
        val dialog_new_right_line get() = url("dialog_new_right_line")
        val dialog_new_top_bg get() = url("dialog_new_top_bg")
        val dialog_red_bag get() = url("dialog_red_bag")
        val dialog_top get() = url("dialog_top")
        val dialog_wechat_green get() = url("dialog_wechat_green")
        val dialog_withdraw_bg get() = url("dialog_withdraw_bg")
        val dialog_withdraw_tag get() = url("dialog_withdraw_tag")
        val homeBox get() = url("homeBox")
        val homeDiamond get() = url("homeDiamond")
        val homeRedBag get() = url("homeRedBag")
        val homeWechat get() = url("homeWechat")
        val homeWechatBg get() = url("homeWechatBg")
        val signCouponBg get() = url("signCouponBg")
        val signDay get() = url("signDay")
        val signRule get() = url("signRule")
        val signTopBg get() = url("signTopBg")
        val signWechat get() = url("signWechat")
        val taskLeftLine get() = url("taskLeftLine")
        val taskRightLine get() = url("taskRightLine")
        val taskWechat get() = url("taskWechat")
        val withdrawBtn get() = url("withdrawBtn")
        val withdrawDiamond get() = url("withdrawDiamond")
        val withdrawHeadPlace get() = url("withdrawHeadPlace")
        val withdrawLeftLine get() = url("withdrawLeftLine")
        val withdrawRecord get() = url("withdrawRecord")
        val withdrawRedBag get() = url("withdrawRedBag")
        val withdrawRightLine get() = url("withdrawRightLine")
        val withdrawSelected get() = url("withdrawSelected")
        val withdrawSetting get() = url("withdrawSetting")
        val withdrawTopBg get() = url("withdrawTopBg")
        val withdrawWechat get() = url("withdrawWechat")
    }
}
