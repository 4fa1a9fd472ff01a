// Stand-in for the video feed SDK (com.bytedance.sdk.dp): no videos are fetched; the draw widget's
// fragment shows a plain panel and reports play when it resumes and pause when it pauses.
package com.bytedance.sdk.dp

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment

abstract class IDPDrawListener {
    open fun onDPVideoPlay(params: MutableMap<String, Any>?) {}
    open fun onDPVideoPause(params: MutableMap<String, Any>?) {}
    open fun onDPVideoContinue(params: MutableMap<String, Any>?) {}
}

abstract class IDPAdListener {
    open fun onDPAdShow(params: MutableMap<String, Any>?) {}
}

class DPSdkConfig private constructor(val initListener: ((Boolean) -> Unit)?) {
    class Builder {
        private var listener: ((Boolean) -> Unit)? = null

        fun debug(debug: Boolean) = this

        fun needInitAppLog(need: Boolean) = this

        fun initListener(listener: (Boolean) -> Unit) = apply { this.listener = listener }

        fun build() = DPSdkConfig(listener)
    }
}

class DPWidgetDrawParams private constructor() {
    var listener: IDPDrawListener? = null
        private set

    companion object {
        fun obtain() = DPWidgetDrawParams()
    }

    fun hideClose(hide: Boolean, listener: View.OnClickListener?) = this

    fun listener(listener: IDPDrawListener) = apply { this.listener = listener }

    /**
     * The ad listener is dropped, so onDPAdShow never fires, unlike the real feed's ads.
     */
    fun adListener(listener: IDPAdListener) = this

    fun adOffset(offset: Int) = this

    fun enableRefresh(enable: Boolean) = this

    fun hideFollow(hide: Boolean) = this

    fun hideChannelName(hide: Boolean) = this

    fun drawChannelType(type: Int) = this

    fun drawContentType(type: Int) = this

    fun progressBarStyle(style: Int) = this
}

interface IDPWidget {
    val fragment: Fragment
}

class DPDrawFragment(private val params: DPWidgetDrawParams) : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply {
            text = "视频"
            textSize = 24f
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.parseColor("#37474F"))
        }

    override fun onResume() {
        super.onResume()
        // An empty map each time, and onDPVideoContinue never fires, unlike the real SDK.
        params.listener?.onDPVideoPlay(mutableMapOf())
    }

    override fun onPause() {
        super.onPause()
        params.listener?.onDPVideoPause(mutableMapOf())
    }
}

class DPWidgetFactory {
    fun createDraw(params: DPWidgetDrawParams): IDPWidget {
        val drawFragment = DPDrawFragment(params)
        return object : IDPWidget {
            override val fragment: Fragment = drawFragment
        }
    }
}

object DPSdk {
    /**
     * The settings file is not read and init always reports success.
     */
    fun init(context: Context, settingFile: String, config: DPSdkConfig) {
        config.initListener?.invoke(true)
    }

    fun factory() = DPWidgetFactory()
}
