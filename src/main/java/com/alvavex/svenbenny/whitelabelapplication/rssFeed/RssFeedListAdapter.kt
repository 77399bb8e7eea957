/*
 * Binds a list of RssFeedModel entries to RecyclerView rows inflated from item_rss_feed, one row
 * per entry. Each bind fills in the title and description text and makes the whole row open
 * WebViewActivity on the entry's link. It also loads the entry image through the shared
 * ImageLoader, using caching options that are built once per adapter. The adapter only reads the
 * list by index and never changes it.
 */
package com.alvavex.svenbenny.whitelabelapplication.rssFeed

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alvavex.svenbenny.mibkit.activities.WebViewActivity
import com.alvavex.svenbenny.whitelabelapplication.R
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader

class RssFeedListAdapter(private val mRssFeedModels: List<RssFeedModel>, val activity: Activity) : RecyclerView.Adapter<RssFeedListAdapter.FeedModelViewHolder>() {

    /**
     * Built once in init so that every bind reuses the same memory-and-disk caching options
     * instead of building new ones for each row.
     */
    private val mDisplayImageOptions: DisplayImageOptions


    init {
        mDisplayImageOptions = DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build()

    }

    class FeedModelViewHolder(val rssFeedView: View) : RecyclerView.ViewHolder(rssFeedView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedModelViewHolder {

        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_rss_feed, parent, false)
        return FeedModelViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mRssFeedModels.size
    }

    /**
     * Views are looked up again on every bind rather than kept in the holder, so a recycled row
     * gets its text, click listener and image state overwritten for the new position.
     */
    override fun onBindViewHolder(holder: FeedModelViewHolder, position: Int) {
        val rssFeedModel = mRssFeedModels[position]
        val title = holder.rssFeedView.findViewById<View>(R.id.feed_title) as TextView
        title.text = rssFeedModel.title
        val description = holder.rssFeedView.findViewById<View>(R.id.feed_description) as TextView
        description.text = rssFeedModel.description
        val linearLayout = holder.rssFeedView.findViewById<View>(R.id.rss_feed_linear_view) as LinearLayout
        linearLayout.setOnClickListener {
            val webViewIntent = Intent(activity, WebViewActivity::class.java)
            webViewIntent.putExtras(WebViewActivity.createBundle(rssFeedModel.link, false, false))
            webViewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(webViewIntent)
        }

        val feedImage = holder.rssFeedView.findViewById<View>(R.id.feed_image) as ImageView
        val imageUrl = rssFeedModel.feedImage
        // Rows are recycled, so visibility is set in both branches; otherwise a row reused from an
        // entry without an image could stay hidden, or keep showing an old image.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            feedImage.visibility = View.VISIBLE
            ImageLoader.getInstance().displayImage(imageUrl, feedImage, mDisplayImageOptions)
        } else {
            feedImage.visibility = View.GONE
        }
    }
}
