package com.alvavex.svenbenny.applib.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ProgressBar
import androidx.fragment.app.DialogFragment
import com.alvavex.svenbenny.applib.R

/**
 * Shows two print choices; the host receives them through iPrintDialog, which newInstance sets.
 */
class PrintDialog : DialogFragment(), View.OnClickListener {

  private var btSinglePage: Button? = null
  private var btMultiPage: Button? = null
  /**
   * newInstance assigns it; a dialog that the system recreates without it closes at once.
   */
  lateinit var iPrintDialog: IPrintDialog
  private var progress: ProgressBar? = null

  interface IPrintDialog {

    /**
     * View single page dialog
     */
    fun singlePage(printDialog: PrintDialog)

    /**
     * View all issue dialog.
     */
    fun allIssue(printDialog: PrintDialog)
  }

  override fun onClick(v: View?) {
    if (v?.id == R.id.single_page) {
      iPrintDialog.singlePage(this)
    } else if (v?.id == R.id.full_issue) {
      // Hides the full-issue button and shows progress before the callback, so a slow full-issue
      // request cannot be started twice.
      btMultiPage?.visibility = View.GONE
      progress?.visibility = View.VISIBLE
      iPrintDialog.allIssue(this)
    }
  }

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View {
    // Recreated after the process was ended, the dialog has no host to answer its buttons.
    if (!::iPrintDialog.isInitialized) dismissAllowingStateLoss()
    val view = inflater.inflate(R.layout.print_dialog, container, false)
    btSinglePage = view.findViewById(R.id.single_page)
    btMultiPage = view.findViewById(R.id.full_issue)
    progress = view.findViewById(R.id.progress)
    btSinglePage?.setOnClickListener(this)
    btMultiPage?.setOnClickListener(this)

    return view
  }

  /**
   * Clears the dismiss message of a retained dialog before its view is destroyed.
   */
  override fun onDestroyView() {
    // A retained dialog still holds a dismiss message tied to the old view; clearing it keeps that
    // message from being sent after the view is gone.
    if (dialog != null && retainInstance) dialog?.setDismissMessage(null)
    super.onDestroyView()
  }

  override fun onResume() {
    super.onResume()

    // Sizing is done here because the dialog window exists by resume; this throws if the fragment
    // is not shown as a dialog.
    val window: Window = dialog!!.window!!

    window.setLayout(
        WindowManager.LayoutParams.MATCH_PARENT,
        WindowManager.LayoutParams.WRAP_CONTENT
    )
  }

  companion object {

    private val LOG_TAG = "PrintDialog"

    /**
     * Create the print dialog
     */
    fun newInstance(callBack: IPrintDialog): PrintDialog {

      val fragment = PrintDialog()
      fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0)
      // Retained so the callback survives configuration changes.
      fragment.retainInstance = true
      fragment.iPrintDialog = callBack
      return fragment
    }
  }
}
