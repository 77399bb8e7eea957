/*
 * Builds LatestStoriesViewModel through its three-argument constructor, passing the application,
 * the progress bar and the URL.
 */
package com.alvavex.svenbenny.whitelabelapplication.tabLayouts

import android.app.Application
import android.widget.ProgressBar
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class LatestStoriesViewModelFactory(
    private val mApplication: Application,
    private val mFeedProgressBar: ProgressBar,
    private val mUrlLink:String
) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {

        // Only the exact LatestStoriesViewModel class is accepted. Any other class throws
        // NullPointerException.
        if(modelClass.equals(LatestStoriesViewModel::class.java)){
            return LatestStoriesViewModel(mApplication,mFeedProgressBar,mUrlLink) as T
        }else{
            throw NullPointerException()
        }

    }
}
