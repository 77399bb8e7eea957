package com.alvavex.svenbenny.whitelabelapplication.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.alvavex.svenbenny.applib.AlvaVexActivity
import com.alvavex.svenbenny.mibkit.utils.LogUtils
import com.alvavex.svenbenny.mibkit.views.ScrollableViewPager

/**
 * A view pager for banners that tells a listener about touches.
 *
 * @param context The context from the current activity.
 * @param attrs    The attributes from an XML Tag (AttributeSet).
 */
class BannerViewPager internal constructor(context: Context, attrs: AttributeSet) : ScrollableViewPager(context, attrs) {
    private var mListener: BannerViewPagerTouchListener? = null

    init {
        offscreenPageLimit = OFFSCREEN_PAGE_LIMIT
    }


    /**
     * Interface to publish a typical banner view pager.
     */
    interface BannerViewPagerTouchListener {
        /**
         * Schedule a callback.
         */
        fun scheduleCallback()

        /**
         * Removes a callback.
         */
        fun removeCallback()
    }

    /**
     * Handles MotionEvents associated with touches on the touch screen.
     * See also [MotionEvent].
     *
     * @param event The MotionEvent that holds the current change.
     * @return The result of the parent's handling.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Lifting the finger or a cancelled gesture restarts the listener's scheduled callback;
        // any other action, including MOVE, stops it while the user is touching.
        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {

            LogUtils.d(LOG_TAG, "adding callback")

            mListener?.scheduleCallback()

        } else {
            LogUtils.d(LOG_TAG, "removing callback")

            mListener?.removeCallback()
        }

        // Pull to refresh is turned off on every touch so a vertical drag on the banner is not
        // taken as a refresh gesture; nothing here turns it back on.
        if (context is AlvaVexActivity) {
            (context as AlvaVexActivity).enablePullTORefresh(false)
        }
        return super.onTouchEvent(event)
    }

    /**
     * Sets the view pagers height.
     *
     * @param height The amount of pixel a view pager can take.
     */
    fun setHeight(height: Int) {
        val params = layoutParams
        // Negative heights are MATCH_PARENT or WRAP_CONTENT, so only the first call with such a
        // layout takes effect and later calls are ignored.
        if (params.height < 0) {
            // Only set the height if we have not set it yet.
            params.height = height
            layoutParams = params
        }
    }

    /**
     * Sets the BannerViewPagerTouchListener.
     *
     * @param listener A created banner view pager listener.
     */
    fun setListener(listener: BannerViewPagerTouchListener) {
        mListener = listener
    }

    companion object {

        private const val LOG_TAG = "BannerViewPager"

        /**
         * Keeps two pages on each side alive so neighbouring banners are ready when swiping.
         */
        private const val OFFSCREEN_PAGE_LIMIT = 2
    }
}
