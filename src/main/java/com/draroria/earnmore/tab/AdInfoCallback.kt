/*
 * Function object that forwards non-null ad info to the fragment's box-reward request and ignores
 * null.
 */
package com.draroria.earnmore.tab

import com.anythink.core.api.ATAdInfo

class AdInfoCallback(
    private val fragment: HomeFragment
) : (ATAdInfo?) -> Unit {
    override fun invoke(adInfo: ATAdInfo?) {
        if (adInfo != null) {
            fragment.requestForGetBoxReward(adInfo)
        }
    }
}
