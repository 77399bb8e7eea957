package listeners

import android.view.View
import com.alvavex.svenbenny.whitelabelapplication.rssFeed.RssFeedModel
import com.alvavex.svenbenny.whitelabelapplication.tabLayouts.LatestStoriesTabAdapter

/**
 * A story's share button: shares its link. kind 1 is the latest stories tab's row.
 */
class StoryShareClickListener(private val adapter: LatestStoriesTabAdapter, private val model: RssFeedModel, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // LatestStoriesTabAdapter.shareStory does the sharing with the tapped view.
        LatestStoriesTabAdapter.shareStory(adapter, model, v)
    }
}
