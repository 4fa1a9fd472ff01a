/*
 * Base for dialogs with the CustomDialog style: onCreate adds a shared full-screen wrapper,
 * inflates the subclass layout from addLayout into it, and then calls setupView.
 */
package com.draroria.earnmore.base

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.draroria.earnmore.R

abstract class BaseDialog(context: Context) : Dialog(context, R.style.CustomDialog) {
    /**
     * Set only in onCreate, so reading it earlier throws.
     */
    lateinit var baseView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Full-screen wrapper that holds the subclass layout.
        val contentView = inflater.inflate(R.layout.dialog_base, null) as RelativeLayout
        addContentView(contentView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // Inflating with a root attaches the layout and returns that root, so baseView is the
        // wrapper RelativeLayout, not the subclass layout's own root view.
        baseView = inflater.inflate(addLayout(), contentView)
        // Runs after baseView is set, so subclasses can find their views through it.
        setupView()
    }

    abstract fun addLayout(): Int

    abstract fun setupView()
}
