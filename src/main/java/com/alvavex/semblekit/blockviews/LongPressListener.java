package com.alvavex.semblekit.blockviews;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.alvavex.semblekit.LongPressEventHandler;

/**
 * The class is the {@link View.OnLongClickListener} implementation for
 * detecting and dispatching long-press events.
 * Sends long presses to the fragment tagged "Grid" when it handles them.
 */
public final class LongPressListener implements View.OnLongClickListener {

    /**
     * Called when a view has been clicked and held.
     *
     * @param v The view that was clicked and held.
     * @return true if the callback consumed the long click, false otherwise.
     */
    @Override
    public final boolean onLongClick(View v) {
        // The "Grid" fragment is notified only if it implements LongPressEventHandler.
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
