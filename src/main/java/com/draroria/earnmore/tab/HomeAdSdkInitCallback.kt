package com.draroria.earnmore.tab

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Resumes HomeAdSdkInit.initSdk with the feed SDK's init result.
 */
class HomeAdSdkInitCallback(private val continuation: Continuation<Boolean>) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        continuation.resume(success)
    }
}
