/*
 * Fragment that shows the RSS feed whose URL comes from its arguments. onAttach stores the
 * activity, onCreate reads the URL, and onCreateView inflates the list and progress bar and then
 * gets a LatestStoriesViewModel. onActivityCreated observes the model's data, and the first read
 * of that data starts the fetch. It then records an analytics event. Because onCreateView reads
 * the activity and the URL, both must already be stored when it runs. onPause saves the scroll
 * position and onResume restores it, using companion fields that all instances share.
 */
package com.alvavex.svenbenny.whitelabelapplication.tabLayouts

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alvavex.svenbenny.mibkit.db.tables.AppEvents
import com.alvavex.svenbenny.mibkit.events.AlvaVexAnalyticsEvents
import com.alvavex.svenbenny.mibkit.eventsTracker.PushEventInDB
import com.alvavex.svenbenny.whitelabelapplication.R
import com.alvavex.svenbenny.whitelabelapplication.rssFeed.RssFeedModel
import helper.BundleHelper

class LatestStoriesTabLayout : Fragment() {

    /**
     * Set by either onAttach overload and cleared in onDetach. The factory check and the observer
     * both read it.
     */
    var activity: Activity? = null

    lateinit var mRecyclerView: RecyclerView
    private var mFeedModelList: List<RssFeedModel>? = null

    lateinit var feedProgressBar: ProgressBar

    private var urlLink: String? = null

    private var model: LatestStoriesViewModel? = null



    override fun onActivityCreated(savedInstanceState: Bundle?) {
        setHasOptionsMenu(true)

        // Each new list builds a new adapter and layout manager and hides this view's progress bar,
        // also for a list that a retained model kept. activity!! throws if the fragment has been
        // detached.
        model?.data?.observe(this, Observer<ArrayList<RssFeedModel>> {
            val  latestStoriesTabAdapter = LatestStoriesTabAdapter(it, activity!!)
            mRecyclerView.layoutManager = LinearLayoutManager(activity)
            mRecyclerView.adapter = latestStoriesTabAdapter
            feedProgressBar.visibility = View.GONE
        })


        // The event is stored each time onActivityCreated runs, and that includes recreation after
        // a configuration change.
        var appEvent = AppEvents()
        appEvent.analytics_event_id = AlvaVexAnalyticsEvents().getEventId("View menu RSS")
        PushEventInDB.getInstance().insertInDB(getActivity(), appEvent)
        super.onActivityCreated(savedInstanceState)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Activity) {
            this.activity = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        urlLink = arguments?.getString(RSS_FEED_URL)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.library_tab_latest_stories, container, false) as ViewGroup
        mRecyclerView = rootView.findViewById(R.id.rss_feed_recycler_view)
        feedProgressBar = rootView.findViewById(R.id.feed_progress_bar)

        // When the activity, its application or the URL is missing, a null factory makes the
        // library use its default factory. A model already stored for this fragment is returned
        // whatever factory is passed, so the URL from the first creation is kept.
        val viewModelFactory =
            if(activity != null && activity?.application != null && urlLink != null) LatestStoriesViewModelFactory(
                activity?.application!!, feedProgressBar, urlLink!!)
            else{
                null
            }

        model = ViewModelProviders.of(this, viewModelFactory).get(LatestStoriesViewModel::class.java)
        // A retained model gets this view's progress bar in place of the old view's.
        model?.mFeedProgressBar = feedProgressBar



        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        activity = null
    }

    override fun onPause() {
        // If no layout manager has been set yet, because no list has arrived, the elvis return
        // leaves the saved position unchanged.
        super.onPause()

        // Read current recyclerview position
        index = (mRecyclerView.getLayoutManager() as LinearLayoutManager? ?: return).findFirstVisibleItemPosition()
        // The first attached child's offset is measured from the top padding. For example, a child
        // top of 40 with padding 16 saves 24, and restoring with that offset puts the item back at
        // the same pixel offset.
        val v = mRecyclerView.getChildAt(0)
        top = if (v == null) 0 else v.top - mRecyclerView.getPaddingTop()
    }

    override fun onResume() {
        super.onResume()
        // -1 is the starting value, meaning nothing has been saved. findFirstVisibleItemPosition
        // also returns -1 for an empty list, and that case is skipped too.
        if (index != -1)
        {
            // Set recyclerview position
            (mRecyclerView.getLayoutManager() as LinearLayoutManager?)?.scrollToPositionWithOffset(index, top)
        }
    }

    /**
     * This Activity overload stores the activity as well, so the field is set whichever onAttach
     * the platform calls.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        this.activity = activity
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    companion object {


        /**
         * The URL is stored even when it is null. In that case onCreateView passes a null factory.
         */
        fun newInstance(rssFeedURL: String?): LatestStoriesTabLayout {
            val fragment = LatestStoriesTabLayout()
            val args = BundleHelper.withString(RSS_FEED_URL, rssFeedURL)
            fragment.setArguments(args)
            return fragment
        }

        const val RSS_FEED_URL = "rss_feed_url"           // RSS URL to be loaded

        /**
         * These are companion fields, so every instance of this fragment shares them, and a
         * position saved by one instance is applied by whichever instance resumes next.
         */
        private var index = -1

        private var top = -1
    }
}
