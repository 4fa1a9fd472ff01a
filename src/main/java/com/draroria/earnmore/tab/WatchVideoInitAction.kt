/*
 * Action that calls initData with a WatchVideoRefreshTimerAction, which refreshes data and then
 * starts the timer.
 */
package com.draroria.earnmore.tab

internal class WatchVideoInitAction(private val fragment:TaskFragment): () -> Unit {
    override fun invoke() {
        fragment.initData(WatchVideoRefreshTimerAction(fragment))
    }
}
