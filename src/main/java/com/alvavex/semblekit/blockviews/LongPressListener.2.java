package com.alvavex.semblekit.blockviews;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.alvavex.semblekit.LongPressEventHandler;

/**
 * The class is the {@link View.OnLongClickListener} implementation for
 * detecting and dispatching long-press events.
 */
public final class LongPressListener implements View.OnLongClickListener {

    /**
     * Called when a view has been clicked and held.
     *
     * @param v The view that was clicked and held.
     * @return true if the callback consumed the long click, false otherwise.
     */
    @Override
    public boolean onLongClick(View v) {
        // This depends on SembleTextView.mFragmentManager having been set. The "Grid" fragment is
        // notified only if it implements LongPressEventHandler.
        Fragment fragment = SembleTextView.mFragmentManager.findFragmentByTag("Grid");
        if (fragment instanceof LongPressEventHandler) {
            ((LongPressEventHandler) fragment).onLongPressActivated();
        }
        // Returning false leaves the long click unconsumed, so other handling still takes place.
        return false;
    }
}
