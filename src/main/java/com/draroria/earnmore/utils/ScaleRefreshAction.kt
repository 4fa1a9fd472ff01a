/*
 * Runs the scale animation on the view's rl_red child, passing a callback that refreshes the
 * helper's data.
 */
package com.draroria.earnmore.utils

import android.view.View
import com.draroria.earnmore.R

internal class ScaleRefreshAction(
    private val view: View,
    private val helper: RoundRedHelper
) : () -> Unit {
    override fun invoke() {
        AnimaUtils.startScale(
            view.findViewById<View>(R.id.rl_red)
        ) {
            helper.refreshData()
        }
    }
}
