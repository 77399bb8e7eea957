/*
 * Builds a horizontal, determinate progress dialog titled for decompression that cannot be
 * cancelled by back or by touching outside. The bar's maximum is read from the MAX_KEY int
 * argument, and progress is pushed in afterwards through setProgress.
 */
package com.alvavex.svenbenny.applib.fragments

import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle

import androidx.fragment.app.DialogFragment

import com.alvavex.svenbenny.applib.R

/**
 * Progress dialog shown while decompressing.
 */
class DecompressDialogFragment : DialogFragment() {

    init {
        setCancelable(false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = ProgressDialog(activity)
        val args = arguments
        // Without arguments the maximum is left at the ProgressDialog default.
        if (args != null) {
            dialog.max = args.getInt(MAX_KEY)
        }
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        dialog.setTitle(R.string.decompressProgressBarTitle)
        dialog.isIndeterminate = false
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    /**
     * Call only once the dialog exists; while dialog is still null the cast throws.
     */
    fun setProgress(progress: Int) {
        val dialog = dialog as ProgressDialog
        dialog.progress = progress
    }

    companion object {

        /**
         * Argument key for the maximum progress value.
         */
        val MAX_KEY = "max"
    }
}
