/*
 * Zero-argument action that calls the fragment's initData and passes it a
 * RequestForRewardAltRefreshAction.
 */
package com.draroria.earnmore.tab

internal class RequestForRewardAltInitAction(private val fragment:TaskFragment): () -> Unit {
    override fun invoke() {
        fragment.initData(RequestForRewardAltRefreshAction(fragment))
    }
}
