/*
 * Hosts a PlaylistView bound to a PlaylistPlayer supplied from outside, and adjusts the host
 * AlvaVexActivity while it is visible. setPlayer can run before or after the view exists: it
 * stores the player and forwards it only if the view is already there, and onCreateView forwards
 * the stored one. Leaving the view restores the up button and posts a menu-visibility event with
 * value 0.
 */
package com.alvavex.svenbenny.applib.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alvavex.svenbenny.applib.AlvaVexActivity
import com.alvavex.svenbenny.applib.R
import com.alvavex.svenbenny.applib.events.ToggleMenuItemVisibilityEvent
import com.alvavex.svenbenny.applib.views.PlaylistView
import com.alvavex.svenbenny.mibkit.utils.PlaylistPlayer
import de.greenrobot.event.EventBus

class PlaylistFragment : BaseFragment() {
    private var mPlaylistView: PlaylistView? = null
    private var mPlayer: PlaylistPlayer? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        showPullToRefresh(false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        changeActionBar(R.string.playlistActionBarTitle)
        (activity as AlvaVexActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(false)

        val rootView = inflater.inflate(R.layout.playlist_fragment, container, false) as ViewGroup

        mPlaylistView = rootView.findViewById<View>(R.id.playlistView) as PlaylistView
        // Throws if setPlayer was not called before the view is created.
        mPlaylistView!!.setPlayer(mPlayer!!)

        return rootView
    }

    override fun onDestroyView() {
        (activity as AlvaVexActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        EventBus.getDefault().post(
            ToggleMenuItemVisibilityEvent(
                0
            )
        )
        super.onDestroyView()
    }

    fun setPlayer(player: PlaylistPlayer) {
        mPlayer = player
        if (mPlaylistView != null)
            mPlaylistView!!.setPlayer(mPlayer!!)
    }

    /**
     * The argument is ignored, and pull-to-refresh is always disabled.
     */
    override fun showPullToRefresh(show: Boolean) {
        (activity as AlvaVexActivity).enablePullTORefresh(false)
    }

    companion object {

        private val LOG_TAG = "PlaylistFragment"

        fun newInstance(): PlaylistFragment {
            val pRet = PlaylistFragment()
            // Retaining the instance keeps mPlayer across configuration changes, so the non-null
            // assertion in onCreateView still holds when the view is rebuilt.
            pRet.retainInstance = true
            return pRet
        }
    }
}
