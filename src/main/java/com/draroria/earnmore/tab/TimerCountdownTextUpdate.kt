package com.draroria.earnmore.tab

internal class TimerCountdownTextUpdate(private val fragment:TaskFragment) {
    /**
     * With seconds = 15 the wait shows 0:45. A null or cleared weakTvTimer skips the update.
     */
    operator fun invoke() {
        // Remaining time of the 60 second wait, shown as m:ss
        fragment.weakTvTimer?.get()?.text = "%1d:%02d后方可继续观看".format((60 - fragment.seconds) / 60, (60 - fragment.seconds) % 60)
    }
}
