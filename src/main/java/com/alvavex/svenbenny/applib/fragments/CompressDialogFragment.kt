/*
 * Builds a horizontal, determinate progress dialog titled for compression that neither the back
 * key nor an outside touch can dismiss. Its maximum comes from the MAX_KEY int argument, and the
 * owner then moves the bar through setProgress.
 */
package com.alvavex.svenbenny.applib.fragments

import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle

import androidx.fragment.app.DialogFragment

import com.alvavex.svenbenny.applib.R

class CompressDialogFragment : DialogFragment() {

    init {
        setCancelable(false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = ProgressDialog(activity)
        val args = arguments
        if (args != null) {
            dialog.max = args.getInt(MAX_KEY)
        }
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        dialog.setTitle(R.string.compressProgressBarTitle)
        dialog.isIndeterminate = false
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    companion object {

        /**
         * Argument key for the maximum progress value.
         */
        val MAX_KEY = "max"
    }

    /**
     * Only valid once onCreateDialog has run: before that, dialog is null and the cast throws.
     */
    fun setProgress(progress: Int) {
        val dialog = dialog as ProgressDialog
        dialog.progress = progress
    }
}
