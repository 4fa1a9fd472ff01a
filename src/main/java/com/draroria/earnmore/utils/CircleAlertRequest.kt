package com.draroria.earnmore.utils

import android.view.View
import com.draroria.earnmore.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reloads the home info; at 3/3 rounds the ring's claim hint shows, so the ring can be tapped.
 */
internal suspend fun RoundRedHelper.circleAlertRequest(view: View) {
    val entity = withContext(Dispatchers.Default) { circleAlertNowRequest() }
    if (entity.code == 0) info = entity.data
    view.findViewById<View>(R.id.rl_wechat).visibility = opt(info?.aroundRedCont == 3, View.VISIBLE, View.GONE)
}
