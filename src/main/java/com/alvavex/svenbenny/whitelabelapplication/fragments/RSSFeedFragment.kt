/*
 * Shows an RSS feed, whose URL comes from the fragment arguments, as a list in a RecyclerView. The
 * feed is downloaded and parsed on a background AsyncTask. `onCreate` stores the URL and
 * `onCreateView` binds the list and progress bar. `onActivityCreated` then starts the first fetch,
 * and the refresh menu item can start further ones. The attached `activity` field is set in
 * `onAttach` and cleared in `onDetach`, and every UI step checks it first. The parsed list lives
 * in `mFeedModelList`, which the worker thread writes and the main thread reads.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments

import android.app.Activity
import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alvavex.svenbenny.applib.AlvaVexActivity
import com.alvavex.svenbenny.applib.fragments.BaseFragment
import com.alvavex.svenbenny.applib.util.NetworkUtils
import com.alvavex.svenbenny.mibkit.db.tables.AppEvents
import com.alvavex.svenbenny.mibkit.events.AlvaVexAnalyticsEvents
import com.alvavex.svenbenny.mibkit.eventsTracker.PushEventInDB
import com.alvavex.svenbenny.whitelabelapplication.R
import com.alvavex.svenbenny.whitelabelapplication.WhiteLabelActivity
import com.alvavex.svenbenny.whitelabelapplication.rssFeed.RssFeedListAdapter
import com.alvavex.svenbenny.whitelabelapplication.rssFeed.RssFeedModel
import com.alvavex.svenbenny.whitelabelapplication.rssFeed.RssFeedProvider
import java.io.IOException
import org.xmlpull.v1.XmlPullParserException

class RSSFeedFragment : BaseFragment() {

    val TAG: String? = RSSFeedFragment::class.simpleName
    /**
     * Kept apart from `getActivity()`. It is null once the fragment is detached, so a task that
     * finishes late skips its UI work.
     */
    var activity: Activity? = null
    private var urlLink: String? = null
    /**
     * Written by `doInBackground` on the worker thread and read by `onPostExecute` on the main
     * thread; a failed parse leaves the previous value in place.
     */
    private var mFeedModelList: List<RssFeedModel>? = null
    /**
     * Each refresh replaces this reference with a new task, so `onDestroy` can only cancel the
     * most recent one.
     */
    var fetchFeedTask: FetchFeedTask? = null
    lateinit var mRecyclerView: RecyclerView
    lateinit var feedProgressBar: ProgressBar

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        changeActionBar(R.string.rss_feed_title)
        // Needs a non-null container; a null one makes this line throw.
        val rootView = inflateView(R.layout.rss_feed_view, container!!, false)
        mRecyclerView = rootView.findViewById(R.id.rss_feed_recycler_view)
        feedProgressBar = rootView.findViewById(R.id.feed_progress_bar)
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        setHasOptionsMenu(true)
        // The override at the bottom of the class always turns pull-to-refresh off for this
        // screen.
        showPullToRefresh(false)
        if (activity != null) {
            // The fetch starts only when the fragment is attached and the network is up; offline,
            // the user gets a toast and no task is created.
            if (NetworkUtils.isConnectionAvailable(activity!!)) {
                fetchFeedTask = FetchFeedTask()
                fetchFeedTask!!.execute()
            } else {
                Toast.makeText(activity, activity!!.resources.getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show()
            }
        }
        // The analytics event is recorded on every activity creation, whether or not a fetch
        // started.
        val appEventObj = AppEvents()
        appEventObj.analytics_event_id = AlvaVexAnalyticsEvents().getEventId("View menu RSS")
        PushEventInDB.getInstance().insertInDB(getActivity(), appEventObj)
        super.onActivityCreated(savedInstanceState)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        // Refresh repeats the same connectivity check and starts a fresh task; returning true
        // marks the click as handled.
        if (itemId == R.id.refresh) {
            if (activity != null) {
                if (NetworkUtils.isConnectionAvailable(activity!!)) {
                    fetchFeedTask = FetchFeedTask()
                    fetchFeedTask!!.execute()
                } else {
                    Toast.makeText(activity, activity!!.resources.getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show()
                }
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Throws if the fragment was created without arguments. A missing URL key only yields
        // null, which `doInBackground` turns into a failed fetch.
        val args = arguments!!
        //get the url link sent as argument to the fragment
        urlLink = args.getString(WhiteLabelActivity.RSS_FEED_URL)
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (fetchFeedTask != null) {
            // Passing true interrupts the worker thread, and a cancelled AsyncTask does not run
            // `onPostExecute`, so no views are touched after destruction.
            fetchFeedTask!!.cancel(true)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The `Context` and `Activity` overloads both fill the same field, so it is set whichever
        // callback the framework uses.
        if (context is Activity) {
            activity = context
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        this.activity = activity
    }

    override fun onDetach() {
        super.onDetach()
        activity = null
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        menu.findItem(R.id.refresh).isVisible = true
        // The search item may be missing from the menu, so it is hidden and disabled only when it
        // exists.
        val searchItem = menu.findItem(R.id.search)
        if (searchItem != null) {
            searchItem.isVisible = false
            searchItem.isEnabled = false
        }
    }

    /**
     * `onPreExecute` and `onPostExecute` run on the main thread around `doInBackground`, which
     * runs on a worker thread.
     */
    inner class FetchFeedTask : AsyncTask<Void, Void, Boolean>() {
        override fun onPreExecute() {
            feedProgressBar.visibility = View.VISIBLE
        }

        override fun doInBackground(vararg voids: Void): Boolean? {
            // A null or empty URL fails at once without any network access, which leads to the
            // error toast.
            if (TextUtils.isEmpty(urlLink)) return false
            try {
                if (!urlLink!!.startsWith("http://") && !urlLink!!.startsWith("https://")) urlLink = "http://$urlLink"
                val rssFeedProvider = RssFeedProvider()
                mFeedModelList = rssFeedProvider.parse(urlLink!!)
                return true
            } catch (e: IOException) {
                //ignore here as no data to show for feed..
            } catch (e: XmlPullParserException) {
                //ignore here as no data to show for feed..
            }
            // Reached after an IOException or XmlPullParserException; these are swallowed so the
            // result is reported only through the false flag.
            return false
        }

        override fun onPostExecute(success: Boolean?) {
            //this method executes in main thread, access UI directly and assign the result in view
            if (success!! && mFeedModelList != null && activity != null) {
                val rssFeedListAdapter = RssFeedListAdapter(mFeedModelList!!, activity!!)
                mRecyclerView.setLayoutManager(LinearLayoutManager(activity))
                mRecyclerView.setAdapter(rssFeedListAdapter)
                feedProgressBar.visibility = View.GONE
            } else if (activity != null) {
                feedProgressBar.visibility = View.GONE
                Toast.makeText(activity, activity!!.resources.getString(R.string.fetch_feed_error), Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Disables pull-to-refresh in the host activity.
     */
    override fun showPullToRefresh(enable: Boolean) {
        (activity as AlvaVexActivity).enablePullTORefresh(false)
    }
}
