package com.alvavex.semblekit.blockviews;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.alvavex.semblekit.LongPressEventHandler;

/**
 * Sends long presses to the fragment tagged "Grid" when it handles them.
 */
public final class LongPressListener implements View.OnLongClickListener {
    @Override
    public final boolean onLongClick(View v) {
        Fragment fragment = BlockView.mFragmentManager
                .findFragmentByTag("Grid");
        if (fragment instanceof LongPressEventHandler) {
            ((LongPressEventHandler) fragment).onLongPressActivated();
        }
        // Always consumes the event, even when no handler exists, so no click follows the long
        // press.
        return true;
    }
}
