/*
 * Action that calls the fragment's initData with a RequestForRewardRefreshAction as its argument.
 */
package com.draroria.earnmore.tab

internal class RequestForRewardInitAction(private val fragment:TaskFragment): () -> Unit {
    override fun invoke() {
        fragment.initData(RequestForRewardRefreshAction(fragment))
    }
}
