/*
 * Shows a two-minute countdown in mTvBox from boxTime, and hides the box once boxTime/1000 exceeds
 * 120.
 */
package com.draroria.earnmore.tab

import android.view.View
import com.draroria.earnmore.R

fun HomeFragment.updateBoxTimerText() {
    val currentTime = boxTime / 1000
    // For example, boxTime 45000 gives 45 seconds elapsed and 75 left, shown as 01:15.
    if (currentTime <= 2 * 60) {
        val remainingTime = 2 * 60 - currentTime
        val minutes = remainingTime / 60
        val seconds = remainingTime % 60
        mTvBox.text = String.format("%02d:%02d", minutes, seconds)
        baseView.findViewById<View>(R.id.ll_box).visibility = View.VISIBLE
    } else {
        baseView.findViewById<View>(R.id.ll_box).visibility = View.GONE
    }
}
