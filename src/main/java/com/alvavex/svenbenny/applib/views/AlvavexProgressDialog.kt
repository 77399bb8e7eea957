package com.alvavex.svenbenny.applib.views

import android.app.ProgressDialog
import android.content.Context

/**
 * The app's progress dialog (AlvaVexProgressDialogFragment's): a platform progress dialog.
 */
open class AlvavexProgressDialog(context: Context) : ProgressDialog(context)
