/*
 * Refreshes the fragment's data first, then starts its timer.
 */
package com.draroria.earnmore.tab

internal class WatchVideoRefreshTimerAction(private val fragment:TaskFragment): () -> Unit {
    override fun invoke() {
        fragment.refreshData()
        fragment.startTimer()
    }
}
