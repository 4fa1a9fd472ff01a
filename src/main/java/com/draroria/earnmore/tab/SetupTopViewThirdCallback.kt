/*
 * Handles a bind result from setupTopView: true marks bind and login in Api.SP and reloads the
 * fragment's user info.
 */
package com.draroria.earnmore.tab

import com.draroria.earnmore.utils.Api

/**
 * setupTopView 中的绑定结果回调
 */
internal class SetupTopViewThirdCallback(private val fragment: WithdrawFragment) : (Boolean) -> Unit {

    override fun invoke(bound: Boolean) {

        // A false result leaves Api.SP and the fragment untouched.
        if (bound) {
            Api.SP.isBind = true
            Api.SP.login = true
            fragment.refreshUserInfo()
        }
    }
}
