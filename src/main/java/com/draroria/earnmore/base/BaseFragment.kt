/*
 * Base fragment that inflates getLayoutId, keeps the view in baseView and forwards to a
 * one-argument onViewCreated. It also works as a coroutine scope on the main dispatcher, cancelled
 * in onDestroy.
 */
package com.draroria.earnmore.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.LogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * Coroutines launched from subclasses run on the main thread through MainScope.
 */
abstract class BaseFragment : Fragment(), CoroutineScope by MainScope() {
    lateinit var baseView: View

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The container is passed only for layout params; the fragment manager attaches the view.
        return inflater.inflate(
            getLayoutId(),
            container,
            false
        )
    }

    abstract fun getLayoutId(): Int

    override fun onDestroy() {
        super.onDestroy()
        // Cancels at fragment destroy, not view destroy, so coroutines outlive a hidden fragment.
        cancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LogUtils.e("==========>fragment onViewCreated")
        baseView = view
        // baseView is set first so the subclass overload can use it.
        onViewCreated(view)
    }

    abstract fun onViewCreated(view: View)
}
