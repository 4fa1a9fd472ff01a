/*
 * Suspends initSdk in suspendCoroutine while InitUtils.adVideoSdkInit runs, and hands the
 * continuation to HomeAdSdkInitCallback, which must resume it or the caller stays suspended.
 */
package com.draroria.earnmore.tab

import com.draroria.earnmore.utils.InitUtils
import kotlin.coroutines.suspendCoroutine

class HomeAdSdkInit(private val fragment: HomeFragment){
    suspend fun initSdk() = suspendCoroutine {
        InitUtils.adVideoSdkInit(fragment.requireContext(), "SDK_Setting_5276523.json", HomeAdSdkInitCallback(it))
    }
}
