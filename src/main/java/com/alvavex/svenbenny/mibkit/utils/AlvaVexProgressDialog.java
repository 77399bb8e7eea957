/*
 * Shows an indeterminate, non-cancelable progress dialog whose message travels in the fragment's
 * arguments.
 */
package com.alvavex.svenbenny.mibkit.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * A spinner with a message that the user can't dismiss; whoever shows it dismisses it when the
 * work is done.
 */
public class AlvaVexProgressDialog extends DialogFragment {

    public static final String TAG = "alvavex_progress_dialog";
    private static final String ARG_MESSAGE = "message";

    /**
     * The message goes into the arguments, not a field, because the framework recreates fragments
     * through the empty constructor and restores only their arguments.
     */
    public static AlvaVexProgressDialog newInstance(String message) {
        AlvaVexProgressDialog dialog = new AlvaVexProgressDialog();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        dialog.setArguments(args);
        return dialog;
    }

    public AlvaVexProgressDialog() {
        // Set in the constructor, so recreated instances are non-cancelable too.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        // Without arguments, when created other than by newInstance, the dialog has no message.
        dialog.setMessage(getArguments() != null ? getArguments().getString(ARG_MESSAGE) : null);
        return dialog;
    }
}
