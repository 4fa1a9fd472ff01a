/*
 * A generic confirm dialog with an optional title and message and cancel and OK buttons. After
 * dismissing, the buttons report false or true through resultCallback.
 */
package com.draroria.earnmore.dialog

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.draroria.earnmore.R
import com.draroria.earnmore.base.BaseDialog

class NormalContentDialog(context: Context, private val title: String?, private val content: String?): BaseDialog(context) {
    override fun setupView() {
        baseView.findViewById<TextView>(R.id.tv_title).apply {
            text = title
            // A null or empty title or content hides that view instead of leaving a blank gap.
            visibility = if (title.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }

        baseView.findViewById<TextView>(R.id.tv_tip).apply {
            text = content
            visibility = if (content.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }

        // The button labels are set in code, overriding any text in the layout.
        baseView.findViewById<Button>(R.id.btn_cancel).apply {
            text = "取消"
            setOnClickListener {
                dismiss()
                resultCallback?.invoke(false)
            }
        }

        baseView.findViewById<Button>(R.id.btn_ok).apply {
            text = "确定"
            setOnClickListener {
                dismiss()
                resultCallback?.invoke(true)
            }
        }
    }

    /**
     * Assigned by the caller after construction; if it is null, the buttons only dismiss. Only the
     * two buttons invoke it.
     */
    var resultCallback: ((Boolean) -> Unit)? = null
    
    override fun addLayout(): Int {
        // Uses the dialog_temp_login layout, which must contain tv_title, tv_tip, btn_cancel and
        // btn_ok.
        return R.layout.dialog_temp_login
    }
}
