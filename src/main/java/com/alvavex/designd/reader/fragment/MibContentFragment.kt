/*
 * Loads one issue from a path passed in its arguments, picks the page to start on, and returns the
 * view built for it by MIBKit. newInstance packs the path, URL and user agent into the arguments,
 * and onCreateView reads them back. onCreateView takes the issue from saved state or by parsing,
 * then chooses a start position and refills the host activity's audio player when the issue
 * changes. onSaveInstanceState keeps the parsed issue so recreation skips parsing, and onStop
 * writes the pager item, path and URL to preferences that the next onCreateView reads. A missing
 * path or an issue that stays null finishes the activity and creates no view.
 */
package com.alvavex.designd.reader.fragment

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import strings.PathJoiner
import com.alvavex.designd.reader.activity.MibReaderActivity
import com.alvavex.svenbenny.applib.R
import com.alvavex.svenbenny.mibkit.MIBKit
import com.alvavex.svenbenny.mibkit.model.MIBIssue
import com.alvavex.svenbenny.mibkit.parsers.IssueParser
import com.alvavex.svenbenny.mibkit.views.IssueViewPager
import org.xml.sax.SAXException
import java.io.File

class MibContentFragment : Fragment() {

    /**
     * Set in onCreateView from the arguments, and written by onStop as the last opened issue.
     */
    private lateinit var mibPath: String
    private var mibUrl: String? = null
    private var mibIssue: MIBIssue? = null
    private var userAgent: String? = null

    companion object {
        const val PREFERENCE_FILE = "com.alvavex.svenbenny.mibkit.ContentFragment"
        private const val TAG = "MibContentFragment"
        private const val PATH_KEY = "path"
        private const val URL_KEY = "url"
        private const val ISSUE_KEY = "issue"
        private const val VERTICAL_KEY = "vertical"
        private const val USER_AGENT_KEY = "user-agent"
        /**
         * Name of a separate preferences file, keyed by issue path, holding a start position that
         * onCreateView uses once and then removes.
         */
        const val START_POSITION_PREFERENCE = "StartingPosition"

        /**
         * A null URL or user agent is stored as null and read back as null in onCreateView.
         */
        fun newInstance(mibPath: String, mibUrl: String? = null, userAgent: String? = null): MibContentFragment {
            val fragment = MibContentFragment()
            val args = Bundle()
            args.putString(PATH_KEY, mibPath)
            args.putString(URL_KEY, mibUrl)
            args.putString(USER_AGENT_KEY, userAgent)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without a path there is nothing to open, so the host activity is closed instead of
        // showing an empty view.
        if (!arguments!!.containsKey(PATH_KEY)) {
            activity?.finish()
            return null
        }

        val MIBKit = MIBKit()
        mibPath = arguments!!.getString(PATH_KEY)!!
        mibUrl = arguments!!.getString(URL_KEY)
        userAgent = arguments!!.getString(USER_AGENT_KEY)

        try {
            // A parcelled issue from saved state takes priority over parsing. A SAXException is
            // only logged and leaves mibIssue null, which the next check handles.
            this.mibIssue = savedInstanceState?.getParcelable<MIBIssue>(ISSUE_KEY) ?: IssueParser.parse(this.mibPath, this.resources)
        } catch (e: SAXException) {
            Log.e(TAG, "Unable to parse issue: " + e, e)
        }

        if (mibIssue == null) {
            Log.e(TAG, "Issue is null, exiting")
            activity?.finish()
            return null
        }

        val pref = activity!!.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE)

        val startingPosition = activity!!.getSharedPreferences(START_POSITION_PREFERENCE, Context.MODE_PRIVATE)
        // The start page comes from the one-shot START_POSITION_PREFERENCE entry if present.
        // Otherwise it is the saved pager item when the last closed issue is this path, and 0 for
        // any other issue.
        var vertical = startingPosition.getInt(mibPath, -1)
        if (vertical != -1) {
            val edit = startingPosition.edit()
            // Removing the entry makes the one-shot position apply to this open only.
            edit.remove(mibPath).apply()
        } else {
            var issue = pref.getString(ISSUE_KEY, "")
            // Give the stored issue path the same trailing separator as mibPath before comparing
            if (mibPath.endsWith(File.separator)) {
                if (!issue!!.endsWith(File.separator)) {
                    issue = PathJoiner.join(issue, File.separator)
                }
            } else {
                if (issue!!.endsWith(File.separator)) {
                    issue = issue.substring(0, issue.length - 1)
                }
            }
            // Example: mibPath "/x/issue/" and stored "/x/issue" become equal after the separator
            // fix above, so reading resumes at the saved pager item.
            vertical = if (mibPath == issue) {
                pref.getInt(VERTICAL_KEY, 0)
            } else {
                0
            }
        }

        activity!!.invalidateOptionsMenu()


        // The player is tagged with mibPath.hashCode(). Only a different issue destroys it and
        // refills it with the issue's playlist media, so reopening the same issue leaves its
        // playlist untouched.
        val player = (activity as MibReaderActivity).audioPlaylistPlayer
        if (player != null) {
            if (player.id != mibPath.hashCode()) {
                player.destroy()
                player.id = mibPath.hashCode()
                player.clearPlaylist(true)
                for (path in mibIssue!!.playlistMedia) {
                    player.append(path)
                }
            }
        }
        // The chosen start position and the issue are handed to MIBKit, and the view it returns
        // becomes this fragment's layout.
        return MIBKit.createIssueView(this, activity as MibReaderActivity, vertical, mibIssue!!, mibUrl, userAgent, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Lets a recreated fragment skip parsing the issue again.
        outState.putParcelable(ISSUE_KEY, this.mibIssue)
    }

    /**
     * The pager position is saved only when the view and its pager exist. The path and URL are
     * always saved, so the next open of this same path resumes at that position.
     */
    override fun onStop() {
        super.onStop()
        val edit = activity!!.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE).edit()

        if (view != null) {
            val pager = view!!.findViewById<IssueViewPager>(R.id.pager)
            if (pager != null) {
                edit.putInt(VERTICAL_KEY, pager.currentItem)
            }
        }

        edit.putString(ISSUE_KEY, this.mibPath)
        edit.putString(URL_KEY, this.mibUrl)
        edit.apply()
    }

    /**
     * Null before onCreateView has run or when the issue could not be loaded.
     */
    fun getMibIssue(): MIBIssue? {
        return mibIssue
    }
}
