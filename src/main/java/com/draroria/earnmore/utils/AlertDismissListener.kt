/*
 * Clears RoundRedHelper's hasAlert flag whenever the attached dialog is dismissed.
 */
package com.draroria.earnmore.utils

import android.content.DialogInterface

class AlertDismissListener(private val helper: RoundRedHelper) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        helper.hasAlert = false
    }
}
