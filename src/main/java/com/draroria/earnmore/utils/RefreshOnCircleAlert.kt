/*
 * A function object that asks the held RoundRedHelper to refresh its data.
 */
package com.draroria.earnmore.utils

class RefreshOnCircleAlert(private val helper:RoundRedHelper) : () -> Unit {
    override fun invoke() {
        helper.refreshData()
    }

}
