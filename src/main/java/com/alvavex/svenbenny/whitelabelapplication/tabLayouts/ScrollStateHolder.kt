package com.alvavex.svenbenny.whitelabelapplication.tabLayouts

import android.os.Parcelable
import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps the horizontal scroll position of each row of the new UI's library by the row's key, so a
 * row that is bound again shows where the user left it.
 */
class ScrollStateHolder {
    /**
     * One state per key ever saved; entries are never removed while the holder lives.
     */
    private val mScrollStates = HashMap<String, Parcelable>()

    interface ScrollStateKeyProvider {
        fun getScrollStateKey(): String?
    }

    /**
     * The position is kept each time the row comes to rest.
     */
    fun setupRecyclerView(recyclerView: RecyclerView, scrollKeyProvider: ScrollStateKeyProvider) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Saving only at rest skips the many positions passed through during a fling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    saveScrollState(recyclerView, scrollKeyProvider)
                }
            }
        })
    }

    fun saveScrollState(recyclerView: RecyclerView, scrollKeyProvider: ScrollStateKeyProvider) {
        // A row that gives no key is neither saved nor restored.
        val key = scrollKeyProvider.getScrollStateKey() ?: return
        // Nothing is stored while the RecyclerView has no layout manager.
        val state = recyclerView.layoutManager?.onSaveInstanceState() ?: return
        mScrollStates[key] = state
    }

    /**
     * A row without a kept position starts at its first item.
     */
    fun restoreScrollState(recyclerView: RecyclerView, scrollKeyProvider: ScrollStateKeyProvider) {
        val key = scrollKeyProvider.getScrollStateKey() ?: return
        val layoutManager = recyclerView.layoutManager ?: return
        val state = mScrollStates[key]
        if (state != null) {
            layoutManager.onRestoreInstanceState(state)
        } else {
            // Without this, a RecyclerView reused for another row would keep the position it
            // showed before.
            layoutManager.scrollToPosition(0)
        }
    }
}
