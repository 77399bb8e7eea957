package com.alvavex.svenbenny.applib

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.media.AudioManager
import android.os.Bundle
import android.os.IBinder
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alvavex.semblekit.InternalLinkEvent
import com.alvavex.semblekit.events.LinkEvent
import com.alvavex.svenbenny.applib.events.MIBIssueAvailableEvent
import com.alvavex.svenbenny.applib.events.ToggleMenuItemVisibilityEvent
import com.alvavex.svenbenny.applib.fragments.PlaylistFragment
import com.alvavex.svenbenny.applib.fragments.RetainFragment
import com.alvavex.svenbenny.applib.gridfragments.GridPageFragment
import com.alvavex.svenbenny.applib.services.FavoritesService
import com.alvavex.svenbenny.mibkit.events.AudioPlaylistEvent
import com.alvavex.svenbenny.mibkit.interfaces.FavoriteCallbacks
import com.alvavex.svenbenny.mibkit.utils.PlaylistPlayer
import de.greenrobot.event.EventBus

/**
 * The app's screen frame: a toolbar with its own title view, a navigation drawer, and the
 * content frame under a pull-to-refresh layout. Fragments are switched in the content frame by
 * tag, each on the back stack under its tag. It keeps the reader's bookmarks in the bound
 * [FavoritesService], and the audio playlist in a [PlaylistPlayer] that outlives
 * configuration changes (kept under [PLAYLIST_PLAYER_TAG], where the reader fills it).
 */
open class AlvaVexActivity : AppCompatActivity(), FavoriteCallbacks by FavoritesService.favoriteCallbacks {
    var toolbarTitle: TextView? = null
    lateinit var mDrawerLayout: DrawerLayout
    lateinit var mToolbar: Toolbar
    var mSwipeRefreshLayout: SwipeRefreshLayout? = null
    var mDrawerToggle: AlvaVexDrawerToggle? = null
    private var mMenuItemsVisible = false
    lateinit var mPlaylistPlayer: PlaylistPlayer
    private val mFavoritesConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {}
        override fun onServiceDisconnected(name: ComponentName?) {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.drawer_activity)
        mToolbar = findViewById(R.id.toolbar)
        setSupportActionBar(mToolbar)
        toolbarTitle = findViewById(R.id.toolbar_title)
        mDrawerLayout = findViewById(R.id.drawer_layout)
        mSwipeRefreshLayout = findViewById(R.id.swipe_container)
        mSwipeRefreshLayout!!.setOnRefreshListener {
            PULLTOREFRESH_CALLED = true
            onPullToRefresh()
        }
        bindService(Intent(this, FavoritesService::class.java), mFavoritesConnection, Context.BIND_AUTO_CREATE)
        val retainFragment = RetainFragment.findOrCreateRetainFragment<PlaylistPlayer>(supportFragmentManager, PLAYLIST_PLAYER_TAG)
        if (retainFragment.retainObject == null) {
            retainFragment.retainObject = PlaylistPlayer(applicationContext, AudioManager.STREAM_MUSIC)
        }
        mPlaylistPlayer = retainFragment.retainObject!!
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        if (isFinishing) {
            mPlaylistPlayer.destroy()
        }
        unbindService(mFavoritesConnection)
        super.onDestroy()
    }

    /**
     * Called when the user pulls the content down; the refresh indicator stays until
     * [enablePullTORefresh] or the subclass ends it.
     */
    open fun onPullToRefresh() {
        mSwipeRefreshLayout?.isRefreshing = false
    }

    fun enablePullTORefresh(enable: Boolean) {
        mSwipeRefreshLayout?.isEnabled = enable
        if (!enable) {
            mSwipeRefreshLayout?.isRefreshing = false
        }
    }

    /**
     * The toolbar's navigation button goes back instead of opening the drawer.
     */
    fun handleToolBarBackClick() {
        mToolbar.setNavigationOnClickListener { onBackPressed() }
    }

    fun setToolbarBackButtonVisible(visible: Boolean) {
        mDrawerToggle?.isDrawerIndicatorEnabled = !visible
        supportActionBar?.setDisplayHomeAsUpEnabled(visible)
        if (!visible) {
            mDrawerToggle?.let { mToolbar.setNavigationOnClickListener { _ -> mDrawerLayout.openDrawer(findViewById<View>(R.id.left_drawer)) } }
        }
    }

    /**
     * Shows or hides the action bar, as a tap on the reader's content does.
     */
    fun toggleScrubberActionBar() {
        val actionBar = supportActionBar ?: return
        if (actionBar.isShowing) actionBar.hide() else actionBar.show()
    }

    /**
     * Shows the fragment kept under the tag: the back stack is popped back to it.
     *
     * @param position the drawer item of that fragment
     */
    open fun switchVisibleFragment(tag: String, position: Int) {
        supportFragmentManager.popBackStack(tag, 0)
        mDrawerLayout.closeDrawers()
    }

    /**
     * Puts a fragment into the content frame under its tag, on the back stack.
     */
    fun showFragment(fragment: Fragment, tag: String) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.content_frame, fragment, tag)
            .addToBackStack(tag)
            .commitAllowingStateLoss()
        mDrawerLayout.closeDrawers()
    }

    /**
     * Takes a grid page off the screen; with popBackStack its back stack entry goes too.
     */
    fun removeGridFragment(fragment: Fragment, popBackStack: Boolean) {
        if (gridFragCount > 0) {
            gridFragCount--
        }
        supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
        if (popBackStack) {
            supportFragmentManager.popBackStack()
        }
    }

    /**
     * A link of the grid page shown (a semble:// link, or a block's page link) opens its target
     * page on top of it.
     */
    fun onEventMainThread(event: InternalLinkEvent) {
        if (GridPageFragment.openLinkedPage(this, event.activity.get(), event.targetId, event.transition)) gridFragCount++
    }

    fun onEventMainThread(event: LinkEvent) {
        if (GridPageFragment.openLinkedPage(this, event.activity.get(), event.targetId, event.transition)) gridFragCount++
    }

    fun onEventMainThread(event: ToggleMenuItemVisibilityEvent) {
        mMenuItemsVisible = event.visibility == View.VISIBLE
        invalidateOptionsMenu()
    }

    /**
     * An issue is open in the reader (its playlist in place): the reader's menu items show, until
     * another screen hides them (BaseFragment.changeActionBar).
     */
    fun onEventMainThread(event: MIBIssueAvailableEvent) {
        onEventMainThread(ToggleMenuItemVisibilityEvent(View.VISIBLE))
    }

    /**
     * The reader's audio (media blocks added to the playlist, and the pause before other audio).
     */
    fun onEventMainThread(event: AudioPlaylistEvent) {
        mPlaylistPlayer.handleEvent(event)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.playlistActionItem) {
            val playlistFragment = PlaylistFragment.newInstance()
            playlistFragment.setPlayer(mPlaylistPlayer)
            showFragment(playlistFragment, getString(R.string.playlistActionBarTitle))
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * While an issue is open, the reader's items that have a job: Bookmarks (which the host opens)
     * and Playlist. Every other item shows where a screen shows it.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menu.findItem(R.id.bookmarksActionItem)?.isVisible = mMenuItemsVisible
        menu.findItem(R.id.playlistActionItem)?.isVisible = mMenuItemsVisible
        return super.onPrepareOptionsMenu(menu)
    }

    companion object {
        const val PLAYLIST_PLAYER_TAG = "PlaylistPlayer"

        /**
         * Grid pages opened on top of each other.
         */
        var gridFragCount = 0

        /**
         * Set while a pull to refresh is being answered.
         */
        var PULLTOREFRESH_CALLED = false

        /**
         * Shows an interstitial ad where the brand enables one; no ad network is part of this
         * build, so there is none to show.
         */
        fun showAdsInterstitialAd() {
        }
    }
}
