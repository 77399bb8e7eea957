package listeners

import android.view.View
import com.alvavex.svenbenny.whitelabelapplication.rssFeed.RssFeedModel
import com.alvavex.svenbenny.whitelabelapplication.tabLayouts.LatestStoriesTabAdapter

/**
 * A story of the latest stories: opens it in the app's web page. kind 1 is the latest stories tab's row.
 */
class StoryOpenClickListener(private val adapter: LatestStoriesTabAdapter, private val model: RssFeedModel, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // LatestStoriesTabAdapter.openStory does the work, given the adapter, the story and the
        // tapped view.
        LatestStoriesTabAdapter.openStory(adapter, model, v)
    }
}
