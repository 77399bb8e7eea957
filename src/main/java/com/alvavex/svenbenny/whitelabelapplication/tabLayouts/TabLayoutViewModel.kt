package com.alvavex.svenbenny.whitelabelapplication.tabLayouts

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

/**
 * The tab layout ViewModel.
 * Extends [AndroidViewModel].
 * Gets its data from a repository.
 *
 * @param application The application of the app.
 */
internal class TabLayoutViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * One repository per ViewModel, so it lives as long as the ViewModel and not the screen.
     */
    private val tabLayoutRepository: TabLayoutRepository = TabLayoutRepository(application)

    /**
     * Each read re-runs the fetch; observers should read this once and keep the LiveData.
     */
    val data: MutableLiveData<ArrayList<LibraryTabParentItem>>
        get() = tabLayoutRepository.getData()

    /**
     * Both properties return the same LiveData, so observing either sees results from both
     * fetches.
     */
    val dataNew: MutableLiveData<ArrayList<LibraryTabParentItem>>
        get() = tabLayoutRepository.dataNew
}
