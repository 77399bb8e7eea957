/*
 * Shows a non-cancellable spinner while purchases are restored, as a DialogFragment that survives
 * configuration changes. Static helpers find or dismiss it by looking for the type among a
 * FragmentManager's fragments, not by DIALOG_FRAGMENT_TAG.
 */
package com.alvavex.svenbenny.whitelabelapplication

import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

class RestoreSubscriptionDialog : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Retaining the instance keeps the spinner alive when the activity is recreated, and
        // isCancelable false blocks dismissal by the back button.
        retainInstance = true
        isCancelable = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return ProgressDialog(activity, theme).apply {
            setMessage(activity?.resources?.getString(R.string.restore_purchases_message))
            isIndeterminate = true
            setProgressStyle(ProgressDialog.STYLE_SPINNER)
        }
    }

    /**
     * Keeps a retained dialog from being dismissed when its view is destroyed.
     */
    override fun onDestroyView() {
        val dialog = getDialog()
        if (dialog != null && retainInstance) {
            dialog.setDismissMessage(null)
        }
        super.onDestroyView()
    }

    companion object {
        const val DIALOG_FRAGMENT_TAG: String = "RestoreSubscriptionDialog"

        fun checkDialogExists(fragmentManager: FragmentManager?): Boolean {
            if (fragmentManager == null) {
                return false
            }
            // Only the top level of the given manager is searched, so dialogs nested in child
            // fragments are not found here.
            val fragments = fragmentManager.fragments ?: return false
            for (f in fragments) {
                if (f is RestoreSubscriptionDialog) {
                    return true
                }
            }
            return false
        }

        fun dismissAllDialogs(fragmentManager: FragmentManager?) {
            if (fragmentManager == null) {
                return
            }
            val fragments: List<Fragment> = fragmentManager.fragments ?: return
            for (f in fragments) {
                if (f is RestoreSubscriptionDialog) {
                    f.dismissAllowingStateLoss()
                }
                // Recurses into every fragment's child manager, so nested dialogs at any depth are
                // dismissed too.
                dismissAllDialogs(f.childFragmentManager)
            }
        }
    }
}
