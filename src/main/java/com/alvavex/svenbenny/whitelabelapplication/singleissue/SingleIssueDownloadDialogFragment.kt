/*
 * Shows the inherited progress dialog with the single-issue download title set on it.
 */
package com.alvavex.svenbenny.whitelabelapplication.singleissue

import android.app.Dialog
import android.os.Bundle

import com.alvavex.svenbenny.applib.fragments.AlvaVexProgressDialogFragment
import com.alvavex.svenbenny.whitelabelapplication.R

class SingleIssueDownloadDialogFragment : AlvaVexProgressDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The base class builds the dialog, and only its title is changed here, so the rest of its
        // setup is kept.
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setTitle(R.string.single_issue_download_title)
        return dialog
    }
}
