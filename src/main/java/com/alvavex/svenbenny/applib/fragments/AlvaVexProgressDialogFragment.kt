/*
 * Shows a non-cancelable, determinate horizontal progress dialog whose maximum comes from the
 * MAX_KEY argument. setProgress casts the fragment's current dialog, so it works only after
 * onCreateDialog has run and while the dialog still exists.
 */
package com.alvavex.svenbenny.applib.fragments

import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.alvavex.svenbenny.applib.views.AlvavexProgressDialog

open class AlvaVexProgressDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = AlvavexProgressDialog(activity!!)
        arguments?.let {
            dialog.setMax(it.getInt(MAX_KEY))
        }
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        dialog.setIndeterminate(false)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    init {
        this.isCancelable = false
    }

    fun setProgress(progress: Int) {
        (dialog as AlvavexProgressDialog).setProgress(progress)
    }

    companion object {
        val MAX_KEY = "max"
    }
}
