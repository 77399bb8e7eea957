/*
 * Binds a list of RSS feed items into RecyclerView rows that show a title, a description and an
 * optional rounded cover image. Each row's share icon and body get click listeners that receive
 * this adapter, the item and the constant 1. The companion functions take the same adapter and
 * item: one shares the item's link through a plain-text chooser, the other opens it in
 * WebViewActivity, and both use the adapter's context. Image display options are built once in
 * init and reused for every row.
 */
package com.alvavex.svenbenny.whitelabelapplication.tabLayouts

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ShareCompat
import androidx.recyclerview.widget.RecyclerView
import com.alvavex.svenbenny.mibkit.activities.WebViewActivity
import com.alvavex.svenbenny.whitelabelapplication.R
import com.alvavex.svenbenny.whitelabelapplication.rssFeed.RssFeedModel
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer
import listeners.StoryOpenClickListener
import listeners.StoryShareClickListener

class LatestStoriesTabAdapter(private val mRssFeedModels: List<RssFeedModel>, val context: Context) :
    RecyclerView.Adapter<LatestStoriesTabAdapter.FeedModelViewHolder>() {

    /**
     * Built once in init, so every image load shares one set of options: memory caching, disk
     * caching and corner rounding.
     */
    private val mDisplayImageOptions: DisplayImageOptions

    init {
        val displayOptions = DisplayImageOptions.Builder()
        displayOptions.cacheInMemory(true)
        displayOptions.cacheOnDisk(true)
        // getDimension gives the radius in pixels as a Float, and toInt() truncates it, so 12.7
        // becomes 12.
        displayOptions.displayer(RoundedBitmapDisplayer(context.resources.getDimension(R.dimen.issue_cover_image_round).toInt()))
        mDisplayImageOptions = displayOptions.build()
    }

    /**
     * Rows are recycled, so each bind resets the text, both listeners and the image visibility for
     * the new item. Without this, values left by an earlier item would show.
     */
    override fun onBindViewHolder(holder: FeedModelViewHolder, position: Int) {
        val model = mRssFeedModels[position]
        val view = holder.rssFeedView
        var data: String?
        var imageHolder: ImageView

        data = model.title
        val title = view.findViewById<TextView>(R.id.feed_title)
        title.text = data

        data = model.description
        val description = view.findViewById<TextView>(R.id.feed_description)
        description.text = data

        imageHolder = view.findViewById<ImageView>(R.id.feed_share)
        imageHolder.setOnClickListener(StoryShareClickListener(this, model, 1))

        val linearView = view.findViewById<LinearLayout>(R.id.rss_feed_linear_view)

        linearView.setOnClickListener(StoryOpenClickListener(this,model,1))

        imageHolder = view.findViewById<ImageView>(R.id.feed_image)

        data = model.feedImage
        // Null and empty both hide the image with GONE, so the row collapses. VISIBLE is set again
        // in the other branch because a recycled row may still be GONE from an earlier item.
        if (data != null && data != "") {
            imageHolder.visibility = View.VISIBLE
            ImageLoader.getInstance().displayImage(data, imageHolder, mDisplayImageOptions)
        } else {
            imageHolder.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedModelViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the row's layout params are resolved against it.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.library_tab_latest_stories_items, parent, false)
        return FeedModelViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mRssFeedModels.size
    }

    class FeedModelViewHolder(val rssFeedView: View) : RecyclerView.ViewHolder(rssFeedView)


    companion object {
        /**
         * The cast to Activity throws ClassCastException if the adapter was built with a context
         * that is not an Activity.
         */
        @JvmStatic
        fun shareStory(latestStoriesTabAdapter: LatestStoriesTabAdapter, model:RssFeedModel,view: View){
            ShareCompat.IntentBuilder.from(latestStoriesTabAdapter.context as Activity)
                .setType("text/plain")
                .setChooserTitle("Share Url")
                .setText(model.link)
                .startChooser()
        }

        @JvmStatic
        fun openStory(latestStoriesTabAdapter: LatestStoriesTabAdapter, model:RssFeedModel,view: View){
            // WebViewActivity.createBundle receives the item's link and two false flags.
            val intent = Intent(latestStoriesTabAdapter.context, WebViewActivity::class.java)
            intent.putExtras(WebViewActivity.createBundle(model.link, false, false))
            // NEW_TASK lets startActivity succeed even when the stored context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            latestStoriesTabAdapter.context.startActivity(intent)
        }

    }
}
