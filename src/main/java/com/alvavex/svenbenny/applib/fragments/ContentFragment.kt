/*
 * Displays one issue read from a local MIB path: onCreateView picks a start page, parses or
 * restores the issue, points the retained playlist player at it and asks MIBKit for the issue
 * view. The pager page, path, URL and reading direction are written to PREFERENCE_FILE on every
 * resume and stop, so reopening the same path returns to that page. A one-time entry in
 * START_POSITION_PREFERENCE takes precedence over that page. The fragment listens on the default
 * EventBus from onCreate until onDestroy, and holds back a JumpEvent that arrives while no pager
 * exists until the next onResume.
 */
package com.alvavex.svenbenny.applib.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup

import com.alvavex.svenbenny.applib.AlvaVexActivity
import com.alvavex.svenbenny.applib.R
import com.alvavex.svenbenny.applib.events.HideLeftDrawerItemsFullPageIssueLayout
import com.alvavex.svenbenny.applib.events.MIBIssueAvailableEvent
import com.alvavex.svenbenny.applib.util.LibraryFullPageIssueSharedPrefs
import com.alvavex.svenbenny.mibkit.MIBKit
import com.alvavex.svenbenny.mibkit.events.JumpEvent
import com.alvavex.svenbenny.mibkit.model.MIBIssue
import com.alvavex.svenbenny.mibkit.parsers.IssueParser
import com.alvavex.svenbenny.mibkit.utils.LogUtils
import com.alvavex.svenbenny.mibkit.utils.PlaylistPlayer
import com.alvavex.svenbenny.mibkit.views.IssueViewPager
import com.alvavex.svenbenny.mibkit.views.ScrubberDrawer
import com.alvavex.svenbenny.serviceplus.FulfillmentService

import de.greenrobot.event.EventBus

import java.io.File

import org.xml.sax.SAXException

/**
 * This fragment shows the issue content.
 */
class ContentFragment : BaseFragment() {
    /**
     * Shared across fragment instances through a RetainFragment under
     * AlvaVexActivity.PLAYLIST_PLAYER_TAG; its id records which issue path (by hashCode) the
     * playlist was built for.
     */
    private var mPlaylistPlayer: PlaylistPlayer? = null
    /**
     * Gets the MIBIssue associated with this fragment.
     */
    var mibIssue: MIBIssue? = null
        private set
    private var mMibPath: String? = null
    private var mMibUrl: String? = null
    var readMibBackwards: Boolean = false
    /**
     * A jump received while no pager was on screen; onResume posts it again once and then clears
     * it.
     */
    private var mJump: JumpEvent? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        //disable normal title bar
        disableTitle()

        // disable pull-to-refresh
        showPullToRefresh(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Needed for onEventMainThread to receive JumpEvent; the matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this)
        // If the app utilizes full page issue cover UI and there is a single issue,
        // hide the left drawer items

        val enableFullPageIssueCoverUI = activity?.applicationContext
            ?.resources
            ?.getBoolean(R.bool.app_enable_full_page_issue_cover_ui) ?: false
        // The single-issue flag is only consulted when the resource flag enables the full page
        // cover UI; otherwise the drawer items are left alone.
        if (enableFullPageIssueCoverUI) {
            context?.let {
                val prefs = LibraryFullPageIssueSharedPrefs(it)
                if (prefs.isSingleIssue()) {
                    EventBus.getDefault().post(HideLeftDrawerItemsFullPageIssueLayout(true))
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Arguments must be set, normally through newInstance; a null path or an issue that cannot
        // be parsed makes this return no view at all.
        val args = arguments!!
        mMibPath = args.getString(PATH_KEY)
        mMibUrl = args.getString(URL_KEY)

        if (mMibPath == null) {
            return null
        }

        readMibBackwards = args.getBoolean(READ_MIB_BACKWARDS_KEY)

        val settings = activity!!.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE)
        val startPositions =
            activity!!.getSharedPreferences(START_POSITION_PREFERENCE, Context.MODE_PRIVATE)
        // A one-time start position for this exact path wins and is removed at once, so it applies
        // to a single opening only; -1 means none is stored.
        var pos = startPositions.getInt(mMibPath, -1)
        if (pos != -1) {
            startPositions.edit().remove(mMibPath).apply()
        } else {
            var lastPath = settings.getString(ISSUE_KEY, "")!!
            // Makes the saved path's trailing separator match the current one before comparing,
            // e.g. current "/x/issue/" and saved "/x/issue" become equal, so the saved vertical is
            // reused instead of falling back to 0.
            if (mMibPath!!.endsWith(File.separator)) {
                if (!lastPath.endsWith(File.separator)) {
                    lastPath += File.separator
                }
            } else if (lastPath.endsWith(File.separator)) {
                lastPath = lastPath.substring(0, lastPath.length - 1)
            }

            // If this is a different issue, set pos to 0 (default).
            pos = if (mMibPath == lastPath) {
                settings.getInt(VERTICAL_KEY, 0)
            } else {
                0
            }
        }

        val kit = MIBKit()
        if (savedInstanceState != null) {
            // Restoring the parcelled issue avoids parsing the MIB again after a configuration
            // change.
            mibIssue = savedInstanceState.getParcelable(ISSUE_KEY)
        }
        if (mibIssue == null)
            try {
                // On a parse failure the trace is printed and mibIssue stays null, which leads to
                // the null return below.
                mibIssue = IssueParser.parse(mMibPath, resources)
            } catch (e: SAXException) {
                e.printStackTrace()
            }

        if (mibIssue == null)
            return null

        val fm = fragmentManager

        mPlaylistPlayer =
            RetainFragment.findOrCreateRetainFragment<Any>(fm!!, AlvaVexActivity.PLAYLIST_PLAYER_TAG).retainObject as PlaylistPlayer?
        if (mPlaylistPlayer != null) {
            // Rebuild the playlist when it belongs to another issue.
            val id = mPlaylistPlayer!!.id
            // The player is only rebuilt when its id differs from this path's hashCode; the same
            // issue keeps its current playlist, and nothing happens when no player has been
            // retained.
            if (id != mMibPath!!.hashCode()) {
                mPlaylistPlayer!!.destroy()
                mPlaylistPlayer!!.id = mMibPath!!.hashCode()
                mPlaylistPlayer!!.clearPlaylist(true)

                for (media in mibIssue!!.playlistMedia) {
                    mPlaylistPlayer!!.append(media)
                }
            }
        }

        // Posted only after the issue has been parsed or restored, so listeners can rely on
        // mibIssue being set.
        EventBus.getDefault().post(MIBIssueAvailableEvent())

        val fulfillmentService = FulfillmentService.getService()

        // The fulfillment service's user agent is passed as the device id; an empty string is used
        // when no service is available.
        val device_id = fulfillmentService?.userAgent ?: ""
        LogUtils.d(LOG_TAG, "args: " + args)

        // The host must be an AlvaVexActivity; the view is built starting at page pos with the
        // chosen reading direction.
        return kit.createIssueView(
            this,
            (activity as AlvaVexActivity?)!!,
            pos,
            mibIssue!!,
            mMibUrl,
            device_id,
            readMibBackwards
        )
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        //To hide the search icon
        val menuItem = menu.findItem(R.id.search)
        if (menuItem != null) {
            // Both hidden and disabled, so the search item can neither be seen nor triggered while
            // the issue is shown.
            menuItem.isVisible = false
            menuItem.isEnabled = false
        }
    }

    override fun onResume() {
        super.onResume()
        // Replays a jump saved by onEventMainThread now that the pager can handle it.
        mJump?.let { EventBus.getDefault().post(it) }
        mJump = null
        val settings = activity!!.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE)
        // Saving here as well as in onStop keeps PREFERENCE_FILE pointing at this issue as soon as
        // it is shown; the stored page is what onCreateView reuses for the same path.
        if (settings != null && mMibPath != null && view != null) {
            settings.edit().putInt(VERTICAL_KEY, (view!!.findViewById<View>(R.id.pager) as IssueViewPager)
                .currentItem).putString(ISSUE_KEY, mMibPath!!)
                .putString(URL_KEY, mMibUrl)
                .putBoolean(READ_MIB_BACKWARDS_KEY, readMibBackwards).apply()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        if (view != null) {
            val scrubberDrawer = view!!.findViewById<View>(R.id.scrubber_drawer) as? ScrubberDrawer

            if (scrubberDrawer != null) {
                outState.putBoolean(SCRUBBER_VISIBLE, scrubberDrawer.isOpened)
            }
        }

        // Stored under ISSUE_KEY so onCreateView can restore it without re-parsing.
        outState.putParcelable(ISSUE_KEY, mibIssue)
        super.onSaveInstanceState(outState)
    }

    override fun onStop() {
        super.onStop()
        val settings = activity!!.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE)
        // Records the page the reader left on, which becomes the start page the next time this
        // path is opened.
        if (settings != null && mMibPath != null && view != null) {
            settings.edit().putInt(VERTICAL_KEY, (view!!.findViewById<View>(R.id.pager) as IssueViewPager)
                .currentItem).putString(ISSUE_KEY, mMibPath!!)
                .putString(URL_KEY, mMibUrl)
                .putBoolean(READ_MIB_BACKWARDS_KEY, readMibBackwards).apply()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Reopens the scrubber drawer when it was open at save time.
        if (savedInstanceState != null && savedInstanceState.getBoolean(SCRUBBER_VISIBLE)) {
            val scrubberDrawer =
                getView()!!.findViewById<View>(R.id.scrubber_drawer) as ScrubberDrawer
            scrubberDrawer.animateOpen()
        }

        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * A jump while the reader is in the back stack and no other is shown (a bookmark opened from
     * Favourites) waits for its pager, which comes back on the vertical it was left on.
     */
    fun onEventMainThread(event: JumpEvent) {
        // The event is kept only when neither this fragment nor the activity has a pager to take
        // it, for example while this reader sits in the back stack.
        if (view == null && activity?.findViewById<View>(R.id.pager) == null) {
            mJump = event
        }
    }

    /**
     * Always tells the host AlvaVexActivity to disable pull-to-refresh, whatever value is passed.
     */
    override fun showPullToRefresh(show: Boolean) {
        val activity = activity
        (activity as AlvaVexActivity).enablePullTORefresh(false)
    }

    companion object {
        private const val PATH_KEY = "MIBPath"
        private const val SCRUBBER_VISIBLE = "scrubberVisible"

        val ISSUE_KEY = "issue"

        val CONTENT_TYPE = "cont_type"

        /**
         * Key for holding the vertical position in a shared preference.
         */
        val VERTICAL_KEY = "vertical"
        /**
         * Key for holding the MIB url in a shared preference.
         */
        val URL_KEY = "MIBUrl"

        val USER_ROLE = "userRole"
        val ISSUE_NAME = "issueName"

        /**
         * Stored in both the arguments and PREFERENCE_FILE; reversed reading order is handed to
         * MIBKit when the view is created.
         */
        val READ_MIB_BACKWARDS_KEY = "readMibBackwards"

        /**
         * The preference file to track reading positions in different issues.
         */
        val PREFERENCE_FILE = "com.alvavex.svenbenny.mibkit.ContentFragment"

        /**
         * The preference file to track reading positions in an issue.
         */
        val START_POSITION_PREFERENCE = "StartingPosition"
        private const val LOG_TAG = "ContentFragment"

        /**
         * Creates a new content fragment.
         *
         * @param mibPath          The mib path
         * @param mibUrl           The mib url
         * @param readMibBackwards Whether to read the issue backwards
         */
        @JvmOverloads
        fun newInstance(
            mibPath: String?, mibUrl: String? = null,
            readMibBackwards: Boolean
        ): ContentFragment {
            // The path, URL and direction travel in the arguments bundle so they survive
            // recreation of the fragment; a null mibPath yields a fragment that shows no content.
            val args = Bundle()
            args.putString(PATH_KEY, mibPath)
            args.putString(URL_KEY, mibUrl)
            args.putBoolean(READ_MIB_BACKWARDS_KEY, readMibBackwards)
            val fragment = ContentFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
