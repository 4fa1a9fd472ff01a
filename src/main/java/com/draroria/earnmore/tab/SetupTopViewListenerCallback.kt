/*
 * Handles a bind result from the top view listener: true marks login and bind in Api.SP and
 * reloads the fragment's user info.
 */
package com.draroria.earnmore.tab

import com.draroria.earnmore.utils.Api

/**
 * TopView 监听器中的绑定结果回调
 */
internal class SetupTopViewListenerCallback(private val fragment: WithdrawFragment) : (Boolean) -> Unit {

    override fun invoke(bound: Boolean) {

        // A false result leaves Api.SP and the fragment untouched.
        if (bound) {
            Api.SP.login = true
            Api.SP.isBind = true
            fragment.refreshUserInfo()
        }
    }
}
