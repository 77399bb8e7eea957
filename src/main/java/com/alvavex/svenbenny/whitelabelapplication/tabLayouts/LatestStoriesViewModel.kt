/*
 * Keeps the feed list for the fragment across configuration changes. The first read of data
 * creates the LiveData and, if the network is available, starts an AsyncTask; otherwise it shows a
 * toast. The task parses the feed URL in the background. Back on the main thread, it either posts
 * the list and hides the progress bar or shows an error toast. The fragment swaps in the progress
 * bar of each new view, and onCleared cancels a running task.
 */
package com.alvavex.svenbenny.whitelabelapplication.tabLayouts

import android.app.Application
import android.os.AsyncTask
import android.text.TextUtils
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.alvavex.svenbenny.applib.util.NetworkUtils
import com.alvavex.svenbenny.whitelabelapplication.R
import com.alvavex.svenbenny.whitelabelapplication.rssFeed.RssFeedModel
import com.alvavex.svenbenny.whitelabelapplication.rssFeed.RssFeedProvider
import java.io.IOException
import org.xmlpull.v1.XmlPullParserException

class LatestStoriesViewModel(private val mApplication: Application) : AndroidViewModel(mApplication) {

    private var feedModelList: ArrayList<RssFeedModel>? = null
    private var fetchFeedTask :FetchFeedTask? = null
    var mFeedProgressBar: ProgressBar? = null
    private var dataLiveData : MutableLiveData<ArrayList<RssFeedModel>>? = null
    private var mUrlLink: String? = null

    /**
     * The factory uses this constructor. A model built with only the Application keeps a null URL,
     * so its fetch yields the error toast.
     */
    constructor(application: Application, feedProgressBar: ProgressBar, urlLink:String) : this(application) {
        this.mFeedProgressBar = feedProgressBar
        this.mUrlLink = urlLink
    }

    private fun startTask() {

        if (NetworkUtils.isConnectionAvailable(mApplication.applicationContext)) {
            fetchFeedTask = FetchFeedTask()
            fetchFeedTask?.execute()
        } else {
            Toast.makeText(
                mApplication.applicationContext,
                mApplication.applicationContext.resources.getString(R.string.no_internet_connection),
                Toast.LENGTH_LONG
            ).show()
        }
    }


    private fun stopTask() {
        fetchFeedTask?.cancel(true)
    }


    /**
     * The first access creates the LiveData and starts the fetch. Later reads return the same
     * instance and never fetch again, even after a failed fetch.
     */
    val data: MutableLiveData<ArrayList<RssFeedModel>>
        get() {

            if (dataLiveData == null) {
                dataLiveData = MutableLiveData()
                startTask()
            }
            return dataLiveData!!

        }

    public override fun onCleared() {
        super.onCleared()
        // Once cancelled, AsyncTask calls onCancelled in place of onPostExecute, so no list is
        // posted to a cleared model.
        fetchFeedTask?.cancel(true)
    }

    inner class FetchFeedTask : AsyncTask<Void, Void, ArrayList<RssFeedModel>>() {
        public override fun doInBackground(vararg voids: Void): ArrayList<RssFeedModel>? {

            // isEmpty is true for both null and "", and either way the task returns null and the
            // error toast follows.
            if (!TextUtils.isEmpty(mUrlLink)) {

                try {
                    // Add http to url if not included
                    if (!mUrlLink!!.startsWith("http://") && !mUrlLink!!.startsWith("https://")) {
                        mUrlLink = "http://" + mUrlLink
                    }

                    val rssFeedProvider = RssFeedProvider()
                    feedModelList =
                        if (mUrlLink != null) rssFeedProvider.parse(mUrlLink!!) else null
                    return feedModelList
                } catch (e: IOException) {
                    return null
                } catch (e: XmlPullParserException) {
                    return null
                }

            }
            return null
        }

        public override fun onPostExecute(feedModelDataList: ArrayList<RssFeedModel>?) {

            // postValue is called on the main thread here. Observers receive the list and hide the
            // progress bar as well.
            if (feedModelDataList != null && mApplication.applicationContext != null) {
                dataLiveData?.postValue(feedModelDataList)
                mFeedProgressBar?.visibility = View.GONE
            } else if (mApplication.applicationContext != null) {
                Toast.makeText(
                    mApplication.applicationContext,
                    mApplication.applicationContext.resources.getString(R.string.fetch_feed_error),
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        public override fun onPreExecute() {
            mFeedProgressBar?.visibility = View.GONE
        }
    }


    companion object {

        private const val LOG_TAG = "LatestStoriesViewModel"
    }

}
