/*
 * Redraws only the adapter item at position 0, leaving other rows untouched.
 */
package com.draroria.earnmore.tab

internal class TimerAdapterRefresh(private val fragment:TaskFragment) {
    operator fun invoke() {
        fragment.mAdapter.notifyItemChanged(0)
    }
}
