/*
 * Shows a non-cancelable alert with an optional title, a message and a single button, all read
 * from the arguments bundle that newInstance fills. Setup runs in order: onCreate copies the
 * arguments into fields, onCreateView gives the dialog window a transparent, title-less frame and
 * inflates the layout, and onViewCreated binds the text and the click handler. A button press
 * dismisses the dialog. For the LOGIN type it first posts a logout event, then schedules a
 * login-dialog event one second later.
 */
package com.alvavex.svenbenny.applib.fragments

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.alvavex.svenbenny.applib.R
import com.alvavex.svenbenny.applib.events.LoadLogOutUrlEvent
import com.alvavex.svenbenny.applib.events.LoadUrlAlvaVexLoginDialogEvent
import com.alvavex.svenbenny.applib.util.AlvaVexAlertDialogType
import com.alvavex.svenbenny.mibkit.utils.LoginPreferences
import de.greenrobot.event.EventBus
import java.util.Timer
import java.util.TimerTask

class AlvaVexAlertDialogFragment : DialogFragment() {

    private var title: String? = null
    private var message: String? = null
    private var buttonText: String? = null
    private var type: String? = null

    private var loginPreferences: LoginPreferences? = null
    private var titleTextView: TextView? = null
    private var messageTextView: TextView? = null
    private var buttonTextView: TextView? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back presses and taps outside the dialog do not close it, so the button is the only way
        // out.
        this.isCancelable = false
        // With no arguments all four fields stay null, so the views show empty text and the button
        // only dismisses.
        arguments?.let {
            title = it.getString(ARG_TITLE)
            message = it.getString(ARG_MESSAGE)
            buttonText = it.getString(ARG_BUTTON_TEXT)
            type = it.getString(ARG_TYPE)
        }
        this.loginPreferences = LoginPreferences(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // requestFeature has to run before any content is set on the window, which is why it
        // happens here before the layout is returned.
        if (dialog != null && dialog?.window != null) {
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
            dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE);
        }

        // With no attachToRoot flag, a non-null container would get the layout attached and be
        // returned instead of the layout itself.
        return inflater.inflate(R.layout.alvavex_alert_dialog_fragment, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        titleTextView = view.findViewById(R.id.titleTextView)
        messageTextView = view.findViewById(R.id.messageTextView)
        buttonTextView = view.findViewById(R.id.buttonTextView)

        // With no title, the title view is hidden and the message gets a 20dp top margin converted
        // to pixels, for example 40px at a display density of 2.0.
        if (title == null) {
            titleTextView?.visibility = View.GONE
            val messageTextViewLayoutMargins =
                messageTextView?.layoutParams as? ViewGroup.MarginLayoutParams
            val topMarginInDP = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 20f, resources.displayMetrics
            )
            messageTextViewLayoutMargins?.topMargin = topMarginInDP.toInt()
        } else {
            titleTextView?.visibility = View.VISIBLE
            titleTextView?.text = title
        }

        messageTextView?.text = message
        buttonTextView?.text = buttonText
        // The click listener is the only path to handleButtonClick.
        buttonTextView?.setOnClickListener { handleButtonClick(it) }

    }

    private fun handleButtonClick(view: View) {
        // valueOf throws on a name that matches no constant; newInstance stores type.name, so
        // names it wrote always match. A null or non-LOGIN type skips straight to dismiss.
        if (type?.let { AlvaVexAlertDialogType.valueOf(it) } == AlvaVexAlertDialogType.LOGIN) {
            EventBus.getDefault().post(LoadLogOutUrlEvent(true))
            // Timer runs its task on its own background thread, so the second event is posted from
            // that thread 1000 ms after the click, by which time the dialog has already been
            // dismissed.
            Timer().schedule(object : TimerTask() {
                override fun run() {
                    EventBus.getDefault().post(LoadUrlAlvaVexLoginDialogEvent(true))
                }
            }, 1000)
        }
        dialog?.dismiss()
    }

    companion object {
        const val TAG = "AlvaVexAlertDialogFragment"

        private const val ARG_TITLE = "argTitle"
        private const val ARG_MESSAGE = "argMessage"
        private const val ARG_BUTTON_TEXT = "argButtonText"
        private const val ARG_TYPE = "argType"

        /**
         * Only the title may be null, and a null title hides the title view. The type is stored by
         * its enum name.
         */
        fun newInstance(
            title: String?,
            message: String,
            buttonText: String,
            type: AlvaVexAlertDialogType
        ): AlvaVexAlertDialogFragment =
            AlvaVexAlertDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_TITLE, title)
                    putString(ARG_MESSAGE, message)
                    putString(ARG_BUTTON_TEXT, buttonText)
                    putString(ARG_TYPE, type.name)
                }
            }
    }
}
