package com.alvavex.svenbenny.whitelabelapplication.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.viewpager.widget.ViewPager

/**
 * Holds the issue previews' pager, which shows its neighbouring pages beside the current one (a
 * negative page margin): those are drawn outside the pager, and touches on them go to the pager.
 */
class IssuePreviewPageContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    private var mPager: ViewPager? = null

    init {
        // Lets the pager's neighbouring pages be drawn outside the pager's bounds within this
        // container.
        clipChildren = false
    }

    fun setViewPager(pager: ViewPager) {
        mPager = pager
        // Lets the pages themselves draw past the pager's edges.
        pager.clipChildren = false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val pager = mPager ?: return super.onTouchEvent(event)
        // Moves container coordinates into the pager's, changing the event in place; a touch at x
        // 30 reaches a pager whose left is 50 at x -20.
        event.offsetLocation(-pager.left.toFloat(), -pager.top.toFloat())
        return pager.dispatchTouchEvent(event)
    }
}
