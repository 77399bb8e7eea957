/*
 * Pager adapter that shows one clickable image per Banner, loaded with cached Universal Image
 * Loader options. When an image finishes loading, a shared listener scales it to the screen width
 * relative to the maximum banner width and resizes a BannerViewPager parent to match. Tapping a
 * banner with a link either posts an InternalLinkEvent on the default EventBus or opens the link
 * through an app chooser, then stores a click event in the local event database.
 */
package com.alvavex.svenbenny.whitelabelapplication.adapters

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.alvavex.svenbenny.mibkit.db.tables.AppEvents
import com.alvavex.svenbenny.mibkit.events.InternalLinkEvent
import com.alvavex.svenbenny.mibkit.events.AlvaVexAnalyticsEvents
import com.alvavex.svenbenny.mibkit.eventsTracker.PushEventInDB
import com.alvavex.svenbenny.serviceplus.pojos.Banner
import com.alvavex.svenbenny.whitelabelapplication.views.BannerViewPager
import com.alvavex.svenbenny.whitelabelapplication.views.ProportionalImageView
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener

import de.greenrobot.event.EventBus

/**
 * Adapter for displaying the banners in the banner view.
 */
class BannerViewAdapter(private val mBanners: List<Banner>?, private var mMaxBannerWidth: Int, private var mMaxBannerHeight: Int) : PagerAdapter() {
    private val mDisplayImageOptions: DisplayImageOptions
    private val mImageLoadingListener = object : SimpleImageLoadingListener() {
        override fun onLoadingComplete(imageUri: String?, view: View, loadedImage: Bitmap?) {
            val imageView = view as ImageView
            val displayMetrics = view.getContext().getResources().getDisplayMetrics()
            // Scale maps the maximum banner width to the full display width; e.g. a 1080 px screen
            // and a 720 px maximum width give 1.5, and a 300 px maximum height then makes the
            // pager 450 px tall.
            val scale = displayMetrics.widthPixels.toFloat() / mMaxBannerWidth.toFloat()
            val matrix = Matrix()
            matrix.setScale(scale, scale)
            imageView.setImageMatrix(matrix)
            val parentView = view.getParent();
            // Only a BannerViewPager parent is resized; any other parent keeps its height.
            if (parentView is BannerViewPager) {
                parentView.setHeight((mMaxBannerHeight * scale).toInt());
            }
        }

    }

    init {

        mDisplayImageOptions =
                DisplayImageOptions.Builder()
                        .cacheOnDisk(true)
                        .cacheInMemory(true)
                        .build()
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val currentBanner = mBanners!!.get(position)
        val externalLink = currentBanner.link
        val imageUri = currentBanner.image
        // linkUri stays null when the banner has no link, and the click listener then does
        // nothing.
        var linkUri: Uri? = null
        if (externalLink != null)
            linkUri = Uri.parse(externalLink)
        val pv = ProportionalImageView(container.context)
        val layoutParams = ViewPager.LayoutParams()
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        pv.setLayoutParams(layoutParams)
        val uri = linkUri
        pv.setOnClickListener { view ->
            if (uri != null && uri.scheme != null) {
                if (uri.scheme == "internal") {
                    val internalLinkEvent = InternalLinkEvent();
                    val schemeSpecificPart = uri.schemeSpecificPart
                    val destination = schemeSpecificPart.substring(2);
                    internalLinkEvent.mDestination = destination;
                    EventBus.getDefault().post(internalLinkEvent);

                } else {
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    // FLAG_ACTIVITY_NEW_TASK lets the activity start even when the view's context
                    // is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    view.context.startActivity(Intent.createChooser(intent, null))
                }
                // The click is recorded for both internal and external links, but only when the
                // link has a scheme.
                val appEvents = AppEvents();
                appEvents.analytics_event_id = AlvaVexAnalyticsEvents().getEventId("Banner click");
                appEvents.url = uri.toString()

                PushEventInDB.getInstance().insertInDB(container.context, appEvents)
            }
        }
        container.addView(pv)
        ImageLoader.getInstance().displayImage(imageUri, pv, mDisplayImageOptions, mImageLoadingListener)
        return pv
    }

    override fun getCount(): Int {
        if (mBanners == null) {
            return 0
        }
        return mBanners.size
    }

    override fun isViewFromObject(view: View, o: Any): Boolean {
        return view === o
    }

    override fun getItemPosition(`object`: Any): Int {

        // Returning POSITION_NONE makes notifyDataSetChanged rebuild every page instead of keeping
        // existing views.
        return PagerAdapter.POSITION_NONE
    }
}
