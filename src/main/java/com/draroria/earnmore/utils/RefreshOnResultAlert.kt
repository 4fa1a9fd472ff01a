/*
 * Like RefreshOnCircleAlert, invoking it calls refreshData on the held helper.
 */
package com.draroria.earnmore.utils

class RefreshOnResultAlert(private val helper: RoundRedHelper) : () -> Unit {

    override fun invoke() {
        helper.refreshData()
    }
}
