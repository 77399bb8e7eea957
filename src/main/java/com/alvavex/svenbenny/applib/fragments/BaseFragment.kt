package com.alvavex.svenbenny.applib.fragments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.alvavex.svenbenny.applib.AlvaVexActivity
import com.alvavex.svenbenny.applib.R
import com.alvavex.svenbenny.applib.events.HideLeftDrawerItemsFullPageIssueLayout
import com.alvavex.svenbenny.applib.events.LoadDemoMIBEvent
import com.alvavex.svenbenny.applib.events.ToggleMenuItemVisibilityEvent
import com.alvavex.svenbenny.applib.util.LibraryFullPageIssueSharedPrefs
import com.alvavex.svenbenny.mibkit.utils.LogUtils
import de.greenrobot.event.EventBus
import java.io.File
import java.lang.reflect.Field

/**
 * Abstract base class for fragments in AlvaVex.
 */
abstract class BaseFragment : androidx.fragment.app.Fragment() {

    companion object {
        private const val LOG_TAG = "BaseFragment"

        /**
         * Field that allows access to Fragment's private nested FragmentManager.
         */
        private val sChildFragmentManagerField: Field? = try {
            val f = Fragment::class.java.getDeclaredField("mChildFragmentManager")
            f.isAccessible = true
            f
        } catch (e: NoSuchFieldException) {
            LogUtils.e(LOG_TAG, "Error getting mChildFragmentManager field", e)
            null
        }
    }

    /**
     * Shows pull to refresh functionality on the fragment
     */
    abstract fun showPullToRefresh(value: Boolean)

    /**
     * Hides menu items and shows titleId in the activity's own toolbarTitle view instead of the
     * action bar title. Throws if the host is not a AlvaVexActivity.
     */
    fun changeActionBar(titleId: Int) {
        EventBus.getDefault().post(ToggleMenuItemVisibilityEvent(View.GONE))
        val activity = activity as AlvaVexActivity
        val actionBar = activity.supportActionBar!!
        actionBar.setDisplayShowTitleEnabled(false)
        activity.toolbarTitle!!.visibility = View.VISIBLE
        activity.toolbarTitle!!.setText(titleId)
        actionBar.setDisplayShowCustomEnabled(false)
        checkSingleIssue()
        // check if app is configured for full page issues
        if (activity?.applicationContext?.resources?.getBoolean(R.bool.app_enable_full_page_issue_cover_ui) == true) {
            // check if app is configured for single issue
            context?.let {
                // The drawer items are hidden only when the full-page cover UI is enabled and the
                // prefs mark the app as single-issue.
                if (LibraryFullPageIssueSharedPrefs(it).isSingleIssue()) {
                    EventBus.getDefault().post(HideLeftDrawerItemsFullPageIssueLayout(true))
                }
            }
        }
    }

    fun checkSingleIssue() {
        // Either store's single-issue flag is enough. Nothing happens once the fragment is
        // detached.
        if (resources.getBoolean(R.bool.is_single_issue_app_google) || resources.getBoolean(R.bool.is_single_issue_app_amazon)) {
            if (activity != null) {
                (activity as AlvaVexActivity).handleToolBarBackClick()
                (activity as AlvaVexActivity).setToolbarBackButtonVisible(false)
            }
        }
    }

    fun disableTitle() {
        // Does nothing when the host is not a AlvaVexActivity.
        if (activity is AlvaVexActivity) {
            val actionBar = (activity as AlvaVexActivity).supportActionBar
            actionBar!!.setDisplayShowTitleEnabled(false)
            (activity as AlvaVexActivity).toolbarTitle!!.visibility = View.GONE
        }

    }

    fun inflateView(id: Int, container: ViewGroup, attachToRoot: Boolean): View {
        return LayoutInflater.from(activity).inflate(id, container, attachToRoot)
    }

    override fun onDestroy() {
        // Restore toolbar views
        val actionBar = (activity as AppCompatActivity).getSupportActionBar()
        if (resources.getBoolean(R.bool.is_single_issue_app_google) || resources.getBoolean(R.bool.is_single_issue_app_amazon)) {
            actionBar!!.setDisplayShowCustomEnabled(false)
        }

        // Shows the menu items again that changeActionBar hid.
        EventBus.getDefault().post(ToggleMenuItemVisibilityEvent(View.VISIBLE))

        // If the currently reading issue's MIB file no longer exists, load the demo issue
        val contentFragment = fragmentManager!!.findFragmentByTag(resources.getString(R.string.nowreading_title)) as? ContentFragment
        // A content fragment that is itself being removed is skipped, so the demo issue is not
        // loaded into a screen that is closing.
        if (contentFragment != null && !contentFragment.isRemoving && contentFragment.mibIssue != null) {
            val epMibFile = File(contentFragment.mibIssue!!.getMIBPath())

            if (!epMibFile.exists()) {
                EventBus.getDefault().post(LoadDemoMIBEvent())
            }
        }

        // Runs last because the steps above still use the activity, resources and fragmentManager.
        super.onDestroy()
    }

    override fun onDetach() {
        super.onDetach()
    }
}
