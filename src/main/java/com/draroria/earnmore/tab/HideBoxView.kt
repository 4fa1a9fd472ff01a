/*
 * Extension that hides the fragment's box layout by setting it to GONE.
 */
package com.draroria.earnmore.tab

import android.view.View
import com.draroria.earnmore.R

fun HomeFragment.hideBoxView() {
    baseView.findViewById<View>(R.id.ll_box).visibility = View.GONE
}
