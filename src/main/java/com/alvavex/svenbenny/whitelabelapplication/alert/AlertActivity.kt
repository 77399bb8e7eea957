/*
 * Hosts one AlertDialog described by an AlertActivityInfo from the launching intent, and finishes
 * the activity once that dialog is dismissed. Subclasses handle the two buttons through onClick.
 * mDialog is both the dialog handle and a flag: the dismiss listener finishes the activity only
 * while mDialog is set, and onDestroy clears it before dismissing.
 */
package com.alvavex.svenbenny.whitelabelapplication.alert

import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.alvavex.svenbenny.mibkit.utils.LogUtils

abstract class AlertActivity : AppCompatActivity(), DialogInterface.OnClickListener {
    private var mDialog: AlertDialog? = null
    var mMessage: AlertActivityInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mMessage = intent.getParcelableExtra(MESSAGE_NAME)
        // With no message there is nothing to show, so the activity ends before any dialog is
        // built.
        if (mMessage == null) {
            LogUtils.w(LOG_TAG, "Started with no message")
            finish()
            return
        }
        // The info holds Int values that go to the builder's resource-id setters, and both buttons
        // send their clicks to this activity's onClick.
        var builder = AlertDialog.Builder(this)
            .setTitle(mMessage!!.title)
            .setMessage(mMessage!!.message)
            .setPositiveButton(mMessage!!.positiveButton, this)
            .setNegativeButton(mMessage!!.negativeButton, this)
        builder.setOnDismissListener(){ di ->
            if(mDialog != null) onDismissFinish(di)
        }
        mDialog = builder.show()
    }

    override fun onDestroy() {
        if (mDialog != null){
            if (mDialog!!.isShowing){
                // Clearing the field before dismiss keeps the listener from calling finish again
                // while the activity is being destroyed.
                val mDialog = mDialog
                this.mDialog = null
                mDialog!!.dismiss()
            }
        }
        super.onDestroy()
    }

    private fun onDismissFinish(di:DialogInterface){
        finish()
    }

    // Finishing is left to the dialog's dismiss listener.
    fun close(){
        isFinishing
    }

    companion object {
        private val LOG_TAG = "AlertActivity"
        var MESSAGE_NAME = "message"

    }
}
