/*
 * Shows a loading spinner with an optional tip line under it.
 */
package com.draroria.earnmore.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.draroria.earnmore.R
import com.draroria.earnmore.base.BaseDialog

class LoadingDialog (context: Context, private val content: String? = null): BaseDialog(context) {
    override fun setupView() {
        baseView.findViewById<TextView>(R.id.tv_tip).apply {
            text = content
            // Null or empty content hides the tip, so only the spinner shows.
            visibility = if (content.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }

        val ivLoading = baseView.findViewById<ImageView>(R.id.iv_loading)
        // Glide loads the drawable resource into ivLoading, with the request tied to that view's
        // lifecycle.
        Glide.with(ivLoading).load(R.drawable.icon_loading).into(ivLoading)
    }

    override fun addLayout(): Int {
        return R.layout.dialog_loading
    }
}
