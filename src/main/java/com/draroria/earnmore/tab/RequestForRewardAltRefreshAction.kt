/*
 * Zero-argument action whose only step is asking the fragment to refresh its data.
 */
package com.draroria.earnmore.tab

internal class RequestForRewardAltRefreshAction(private val fragment:TaskFragment): () -> Unit {
    override fun invoke() {
        fragment.refreshData()
    }
}
