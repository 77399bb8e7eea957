/*
 * Lists the user's saved favorites from a database cursor and lets them open or delete entries.
 * The resource flag brand_enable_new_ui picks the view: a RecyclerView with its own action mode,
 * or an AbsListView grid with framework multi-choice selection. On start the fragment binds to
 * FavoritesService, registers its Messenger, takes a SQLiteCursorLoader from the service and hands
 * it to the LoaderManager, whose cursors are swapped into the adapter the flag chose. Deleting
 * sends MSG_REMOVE_FAVORITE per selected row, and the service's reply with that same code makes
 * IncomingHandler force the loader to reload. Opening an available entry routes by type and files
 * on disk, while an unavailable one leads to the library, download or purchase flow.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments

import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.database.Cursor
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import strings.PathJoiner
import com.commonsware.cwac.loaderex.acl.SQLiteCursorLoader
import com.alvavex.svenbenny.applib.AlvaVexActivity
import com.alvavex.svenbenny.applib.events.LoadNewMIBEvent
import com.alvavex.svenbenny.applib.events.SwitchFragmentEvent
import com.alvavex.svenbenny.applib.favorites.FavoritesAdapter
import com.alvavex.svenbenny.applib.favorites.FavoritesDatabaseHelper
import com.alvavex.svenbenny.applib.fragments.BaseFragment
import com.alvavex.svenbenny.applib.fragments.ContentFragment
import com.alvavex.svenbenny.applib.services.FavoritesService
import com.alvavex.svenbenny.mibkit.activities.MediaActivity
import com.alvavex.svenbenny.mibkit.events.FavoriteEvent
import com.alvavex.svenbenny.mibkit.events.JumpEvent
import com.alvavex.svenbenny.mibkit.services.download.IssueXmlParser
import com.alvavex.svenbenny.mibkit.utils.LogUtils
import com.alvavex.svenbenny.whitelabelapplication.IssueManager
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo
import com.alvavex.svenbenny.whitelabelapplication.R
import com.alvavex.svenbenny.whitelabelapplication.events.OpenGridContent
import com.alvavex.svenbenny.whitelabelapplication.events.OpenHtmlContentEvent
import com.alvavex.svenbenny.whitelabelapplication.events.OpenPdfContent
import com.alvavex.svenbenny.whitelabelapplication.events.PurchaseProductEvent
import com.alvavex.svenbenny.whitelabelapplication.tabLayouts.CategoriesManager
import com.alvavex.svenbenny.whitelabelapplication.tabLayouts.FavoritesCursorAdapter
import com.alvavex.svenbenny.whitelabelapplication.tabLayouts.LibraryTabChildItem
import com.alvavex.svenbenny.whitelabelapplication.tabLayouts.LibraryTabProductFragment
import com.alvavex.svenbenny.whitelabelapplication.tabLayouts.RecyclerItemClickListener
import com.alvavex.svenbenny.whitelabelapplication.tabLayouts.SpacesItemDecoration
import com.alvavex.svenbenny.whitelabelapplication.tabLayouts.childListItem
import de.greenrobot.event.EventBus
import java.io.File
import java.lang.ref.WeakReference

/**
 * Each method reads brand_enable_new_ui again and dereferences the matching adapter with !!, so
 * the flag must keep one value for the fragment's whole lifetime.
 */
class FavoritesFragment : BaseFragment(), AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Set only in the new UI path of onCreateView, while mAdapter is set only in the grid path, so
     * exactly one of the two is non-null once the view exists.
     */
    private var mFavoritesCursorAdapter: FavoritesCursorAdapter? = null
    private var mAdapter: FavoritesAdapter? = null
    /**
     * Assigned in onServiceConnected and cleared in onServiceDisconnected; mBound tracks the same
     * window and lets onStop skip unregistering when no connection was made.
     */
    internal var mFavoritesService: Messenger? = null
    /**
     * Sent as replyTo with each registration, so the service's replies arrive in IncomingHandler
     * on this fragment.
     */
    internal val mMessenger: Messenger = Messenger(IncomingHandler(this))
    internal var mBound = false
    /**
     * Created only in onServiceConnected; onCreateLoader returns it with !!, so the loader must
     * never be initialised before the service connects.
     */
    private var mCursorLoader: SQLiteCursorLoader? = null
    /**
     * Selection state shared by both UIs: isMultiSelect switches a tap from opening to toggling,
     * and positionsToDelete holds adapter positions that deleteSelectedItems reads.
     */
    private var isMultiSelect = false
    private var actionMode: ActionMode? = null
    private var positionsToDelete: ArrayList<Int> = ArrayList()

    /** Method to show/hide pull-to-refresh. */
    override fun showPullToRefresh(enable: Boolean) {
        (activity as AlvaVexActivity).enablePullTORefresh(enable)
    }

    /**
     * Holds the fragment only weakly, so a pending message does not keep a destroyed fragment
     * alive; messages that arrive after it is collected are dropped. The no-argument Handler binds
     * to the Looper of the thread that constructs the fragment.
     */
    class IncomingHandler(f: FavoritesFragment) : Handler() {
        var fragment: WeakReference<FavoritesFragment> = WeakReference(f)
        override fun handleMessage(msg: Message) {
            val df = fragment.get() ?: return
            if (msg.what == FavoritesService.MSG_REMOVE_FAVORITE) {
                // A removal confirmed by the service reloads the cursor, so deleted rows leave the
                // list.
                df.mCursorLoader!!.forceLoad()
            } else {
                super.handleMessage(msg)
            }
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Pull-to-refresh is switched off here; the cast in showPullToRefresh requires the host
        // activity to be an AlvaVexActivity.
        showPullToRefresh(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so onPrepareOptionsMenu is called and can hide the search item.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        changeActionBar(R.string.favorites_title)
        val rootView: View
        rootView = if (resources.getBoolean(R.bool.brand_enable_new_ui)) {
            inflater.inflate(R.layout.favorites_bookmark_fragment, null)
        } else {
            inflater.inflate(R.layout.favorites_fragment, null)
        }
        if (resources.getBoolean(R.bool.brand_enable_new_ui)) {
            // set up the RecyclerView
            val recyclerView = rootView.findViewById<RecyclerView>(R.id.favorites_recyclerview)
            // A span count of 1 lays the grid out as a single column.
            recyclerView.layoutManager = GridLayoutManager(activity, 1)
            val itemDecoration: RecyclerView.ItemDecoration = SpacesItemDecoration(1, 0, true)
            recyclerView.addItemDecoration(itemDecoration)
            // The adapter receives the current selection list; refreshAdapter hands it the list
            // again because positionsToDelete is replaced with new instances.
            mFavoritesCursorAdapter = FavoritesCursorAdapter(positionsToDelete)
            recyclerView.adapter = mFavoritesCursorAdapter

            recyclerView.addOnItemTouchListener(RecyclerItemClickListener(requireActivity().applicationContext, recyclerView,
                object : RecyclerItemClickListener.OnItemClickListener {

                    // While multi-select is on a tap toggles the row's selection, otherwise it
                    // opens the favorite.
                    override fun onItemClick(view: View, position: Int) {
                        if (isMultiSelect) {
                            selectItem(position)
                        } else {
                            onItemClickAction(position)
                        }
                    }


                    // A long press starts multi-select with an empty list, opens the contextual
                    // action mode and then selects the pressed row.
                    override fun onItemLongClick(view: View, position: Int) {
                        if (!isMultiSelect) {
                            positionsToDelete = ArrayList()
                            isMultiSelect = true
                            if (actionMode == null) {
                                // startActionMode calls onCreateActionMode before it returns, so
                                // actionMode is set by the time selectItem runs; if it returns
                                // null, selectItem ignores the press.
                                actionMode = activity!!.startActionMode(actionModeCallback)
                            }
                        }
                        selectItem(position)
                    }
                }))
        } else {
            // The legacy grid uses CHOICE_MODE_MULTIPLE_MODAL, so the framework handles the long
            // press and check states while mChoiceListener mirrors them into positionsToDelete.
            val gv = rootView.findViewById<View>(R.id.favoritesGridView) as AbsListView
            mAdapter = FavoritesAdapter(requireActivity(), R.layout.favorites_item, null,
                arrayOf(FavoritesDatabaseHelper.COLUMN_BOOKMARK_NAME), intArrayOf(R.id.vertical_name),
                FavoritesDatabaseHelper.BOOKMARKS_MASK)
            gv.adapter = mAdapter
            gv.choiceMode = AbsListView.CHOICE_MODE_MULTIPLE_MODAL
            gv.setMultiChoiceModeListener(mChoiceListener)
            gv.onItemClickListener = this
        }
        return rootView
    }

    /**
     * Contextual menu for the RecyclerView path; its lifecycle drives isMultiSelect and
     * actionMode.
     */
    private val actionModeCallback: ActionMode.Callback = object : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            val inflater = mode?.menuInflater
            inflater?.inflate(R.menu.delete_contextual_menu, menu)
            positionsToDelete.clear()
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            return false
        }

        override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
            return when (item?.itemId) {
                R.id.delete -> {
                    deleteSelectedItems()
                    // Finishing the mode runs onDestroyActionMode, which resets the selection and
                    // redraws the rows.
                    mode?.finish()
                    true
                }
                else -> false
            }
        }

        // Clearing actionMode and isMultiSelect lets the next tap open an item again, and pushing
        // a fresh empty list removes all selection highlights.
        override fun onDestroyActionMode(mode: ActionMode?) {
            actionMode = null
            isMultiSelect = false
            positionsToDelete = ArrayList()
            refreshAdapter()
        }
    }

    /**
     * Toggles a position only while an action mode is active. Kotlin's remove on a list of Int
     * removes by value, not by index: with [2, 5], tapping 5 leaves [2] and tapping 7 gives [2,
     * 7].
     */
    private fun selectItem(position: Int) {
        actionMode?.let {
            if (positionsToDelete.contains(position)) {
                positionsToDelete.remove(position)
            } else {
                positionsToDelete.add(position)
            }
            refreshAdapter()
        }
    }

    /**
     * The adapter keeps its own reference to the list, so it must be given the current instance
     * before the redraw or it would highlight a stale selection.
     */
    private fun refreshAdapter() {
        mFavoritesCursorAdapter?.mPositionsToDelete = positionsToDelete

        mFavoritesCursorAdapter?.run {
            notifyDataSetChanged()
        }
    }

    /**
     * Selection callbacks for the legacy grid; the framework reports each check change, so
     * positionsToDelete always equals the checked positions.
     */
    private val mChoiceListener: AbsListView.MultiChoiceModeListener = object : AbsListView.MultiChoiceModeListener {

        override fun onItemCheckedStateChanged(mode: ActionMode, position: Int,
                                               id: Long, checked: Boolean) {
            if (checked) {
                positionsToDelete.add(position)
            } else {
                positionsToDelete.remove(position)
            }
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.delete -> {
                    deleteSelectedItems()

                    mode.finish()
                    return true
                }
                else -> return false
            }
        }

        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            val inflater = mode.menuInflater
            inflater.inflate(R.menu.delete_contextual_menu, menu)
            // Clearing at creation drops positions left from an earlier mode, since
            // onDestroyActionMode here does not reset the list.
            positionsToDelete.clear()
            return true
        }

        override fun onDestroyActionMode(mode: ActionMode) {
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu)= false
    }

    /**
     * Grid clicks take the same route as RecyclerView taps.
     */
    override fun onItemClick(parent: AdapterView<*>, v: View, position: Int, id: Long) {
        LogUtils.d(LOG_TAG, "Item clicked: $position")
        onItemClickAction(position)
    }

    /**
     * Reads the row at position from the active adapter's cursor. A favorite with
     * COLUMN_ISSUE_AVAILABLE equal to 1 is opened; any other value goes into the product lookup,
     * download or purchase flow.
     */
    private fun onItemClickAction(position: Int) {
        val c: Cursor
        if (resources.getBoolean(R.bool.brand_enable_new_ui)) {
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.favorites_recyclerview)
            val adapter = recyclerView.adapter as FavoritesCursorAdapter
            c = adapter.cursor!!
        } else {
            val gv = requireView().findViewById<View>(R.id.favoritesGridView) as AbsListView
            val adapter = gv.adapter as FavoritesAdapter
            c = adapter.cursor
        }
        c.moveToPosition(position)
        val available = c.getInt(c.getColumnIndexOrThrow(FavoritesDatabaseHelper.COLUMN_ISSUE_AVAILABLE))
        if (available == 1) {
            val verticalNum = c.getInt(c.getColumnIndexOrThrow(FavoritesDatabaseHelper.COLUMN_VERTICAL_NUM))
            val issuePath = c.getString(c.getColumnIndexOrThrow(FavoritesDatabaseHelper.COLUMN_ISSUE_ID))
            val verticalTitle = c.getString(c.getColumnIndexOrThrow(FavoritesDatabaseHelper.COLUMN_BOOKMARK_NAME))
            val issueType = c.getString(c.getColumnIndexOrThrow(FavoritesDatabaseHelper.COLUMN_ISSUE_TYPE))
            val readMibBackwards = c.getInt(c.getColumnIndexOrThrow(FavoritesDatabaseHelper.COLUMN_READ_MIB_BACKWARDS))
            // The now-reading fragment is looked up by tag so its loaded MIB path can be compared
            // with this favorite's; a match means jumping inside the open issue instead of loading
            // it again.
            val fragment = requireFragmentManager().findFragmentByTag(
                resources.getString(R.string.nowreading_title))
            val contentFragment = fragment as? ContentFragment
            var currentMibPath: String? = null
            val currentIssue = contentFragment?.mibIssue
            if (currentIssue != null) {
                currentMibPath = currentIssue.mibPath
            }
            // Tests run in order: an existing video folder, a pdf type, an index.html, a
            // grid.json, a different MIB, and finally the MIB that is already open.
            val fileIndex = File(issuePath, "index.html")
            val gridJsonFile = File(issuePath, "grid.json")
            if (issueType != null && issueType == "video" && File(issuePath).exists()) {
                val intent = Intent(activity, MediaActivity::class.java)
                // The media player is given the data subfolder of the issue directory.
                intent.putExtras(MediaActivity.createBundle(issuePath + "/data"))
                requireActivity().startActivity(intent)
            } else if (issueType != null && issueType == "pdf") {
                // Only the first comma-separated part of the bookmark name becomes the PDF title,
                // so "Intro,Chapter 1" gives "Intro".
                val verticalTitles = verticalTitle.split(",")
                EventBus.getDefault().post(
                    OpenPdfContent(
                        requireActivity().resources.getString(R.string.pdf_content),
                        issuePath, verticalTitles[0],
                        verticalNum,
                        false))
            } else if (fileIndex.exists()) {
                EventBus.getDefault().post(
                    OpenHtmlContentEvent(
                        requireActivity().resources.getString(R.string.non_mib_content_title),
                        "file://" + issuePath + "/index.html",
                        false))
            } else if (gridJsonFile.exists()) {
                EventBus.getDefault().post(
                    OpenGridContent(
                        requireActivity().resources.getString(R.string.grid_content),
                        File(issuePath).path, false))
            } else if (issuePath != currentMibPath) {
                // A MIB other than the one open is loaded fresh. For backwards reading the start
                // vertical is the verticals count from issue.xml, so an issue with 12 verticals
                // starts at 12; otherwise it starts at the bookmarked vertical number.
                val e = LoadNewMIBEvent()
                e.mMIBPath = issuePath
                if (issueType.equals("mib") && readMibBackwards == 1) {
                    val issueXmlPath = PathJoiner.join(issuePath, "/issue.xml")
                    val verticalsCount =
                        IssueXmlParser.getVerticalsCount(
                            File(issueXmlPath))
                    e.mStartVertical = verticalsCount
                    e.mReadMibBackwards = true
                } else {
                    e.mStartVertical = verticalNum
                }
                EventBus.getDefault().post(e)
            } else {
                // Same MIB as the one open: jump to the vertical, remove this fragment, then
                // switch to the now-reading tab. currentMibPath equals issuePath in this branch,
                // so issue.xml comes from the same folder.
                val je = JumpEvent()
                if (issueType.equals("mib") && readMibBackwards == 1) {
                    val issueXmlPath = PathJoiner.join(currentMibPath, "/issue.xml")
                    val verticalsCount =
                        IssueXmlParser.getVerticalsCount(
                            File(issueXmlPath))
                    je.mVerticalPosition = verticalsCount
                } else {
                    je.mVerticalPosition = verticalNum
                }
                EventBus.getDefault().post(je)
                requireFragmentManager().beginTransaction().remove(this).commit()
                EventBus.getDefault().post(SwitchFragmentEvent(resources.getString(R.string.nowreading_title)))
            }
        } else {
            // Unavailable favorite; the legacy UI first switches to the issues tab.
            if (!resources.getBoolean(R.bool.brand_enable_new_ui)) {
                EventBus.getDefault()
                    .post(SwitchFragmentEvent(resources.getString(R.string.issues_title)))
            }
            val issuePath = c.getString(c.getColumnIndexOrThrow(FavoritesDatabaseHelper.COLUMN_ISSUE_ID))
            val productId: Long
            try {
                // The product id is the last path segment of the issue id, so "…/1234" gives 1234;
                // a non-numeric segment shows a failure toast and stops here.
                val s = issuePath.substringAfterLast(File.separator)
                productId = s.toLong()
            } catch (e: NumberFormatException) {
                Toast.makeText(activity, R.string.favorite_download_failure_string,
                    Toast.LENGTH_LONG).show()
                return
            }
            // An id missing from the product list ends the click silently.
            val pi = IssueManager.getInstance()!!.productList.getProductItem(productId, 0)?: return
            // New UI: the first category whose issue_ids contain the product supplies the child
            // items shown in the library product dialog; the labelled break stops the search
            // there.
            if (resources.getBoolean(R.bool.brand_enable_new_ui)) {
                val categoryIds = ArrayList<Long>()
                val childTabIds = ArrayList<Long?>()
                val hierarchyIds = ArrayList<Long>()
                var products: ArrayList<LibraryTabChildItem> = ArrayList()
                val context = activity
                if (context != null) {
                    CategoriesManager.init(context.applicationContext)
                }
                val productItems = IssueManager.getInstance()?.productList?.filteredData
                categories@ for (cat in CategoriesManager.categories.categories!!) {
                    for (catPid in cat.issue_ids!!) {
                        if (catPid != null && productId == catPid) {
                            products = context?.applicationContext?.let {
                                childListItem(cat.issue_ids, null, it)
                            }!!
                            LibraryTabProductFragment.newInstance(pi, products).show(requireActivity().supportFragmentManager,
                                "library_tab_product")
                            break@categories
                        }
                    }
                }
                // if favorite product id does not match any tab ids,
                // let's get at least all non-tab categories into common folder
                if (products.size == 0) {
                    var productType = 0
                    if (productItems != null) {
                        for (productItem in productItems) {
                            if (productItem.id == productId) {
                                productType = productItem.type
                                break
                            }
                        }
                    }
                    // Type 1 products show all type-1 products together; for other types every id
                    // listed in any category is collected into childTabIds.
                    if (productType == 1) {
                        if (productItems != null) {
                            for (p in productItems) {
                                if (p.type == 1) {
                                    categoryIds.add(p.id)
                                }
                            }
                            if (categoryIds.size > 0) {
                                products = context?.applicationContext?.let { childListItem(categoryIds, null, it) }!!
                                LibraryTabProductFragment.newInstance(pi, products).show(requireActivity().supportFragmentManager,
                                    "library_tab_product")
                            }
                        }
                    }
                    else {
                        // get all tab ids
                        for (cat in CategoriesManager.categories.categories!!) {
                            for (id in cat.issue_ids!!) {
                                if (!childTabIds.contains(id)) {
                                    childTabIds.add(id)
                                }
                            }
                        }
                    }
                }
                // if we have not matched favorite product to any children from any parents,
                // get non-child categories into a common folder
                if (childTabIds.size > 0) {
                    if (productItems != null) {
                        for (p in productItems) {
                            if (p.type != 1 && !childTabIds.contains(p.id)) {
                                hierarchyIds.add(p.id)
                            }
                        }
                    }
                    products = context?.applicationContext?.let { childListItem(hierarchyIds, null, it) }!!
                    LibraryTabProductFragment.newInstance(pi, products).show(requireActivity().supportFragmentManager,
                        "library_tab_product")
                }
            }
            // These state checks run after any library dialog, so a product ready to download also
            // gets a confirmation dialog and one ready to purchase posts a purchase event.
            if (pi.state == ProductInfo.STATE_READY_TO_DOWNLOAD) {
                FavoriteDownloadAlertDialog.newInstance(R.string.favorites_download_title,
                    R.string.favorites_download_message, issuePath).show(requireFragmentManager(), null)
            }
            if (pi.state == ProductInfo.STATE_READY_TO_PURCHASE) {
                EventBus.getDefault().post(PurchaseProductEvent(pi))
            }
        }
    }

    /**
     * Download confirmation; its title, message and path live in the arguments bundle, so a dialog
     * recreated by the framework keeps them.
     */
    class FavoriteDownloadAlertDialog : DialogFragment() {

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

            val title = requireArguments().getInt("title")
            val msg = requireArguments().getInt("msg")
            val path = requireArguments().getString("path")

            return AlertDialog.Builder(activity as AppCompatActivity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.yes
                ) { _, _ ->
                    EventBus.getDefault().post(SwitchFragmentEvent(resources.getString(R.string.issues_title)))
                    // Yes switches to the issues tab and starts the download for the id parsed
                    // from the path's last segment; a non-numeric segment starts nothing.
                    try {
                        val productId = path!!.substringAfterLast(File.separator).toLong()
                        IssueManager.getInstance()!!.startDownload(productId)
                    } catch (e: NumberFormatException) {

                    }
                }
                .setNegativeButton(android.R.string.no
                ) { dialog, _ -> dialog.cancel() }
                .create()
        }

        companion object {
            /**
             * Stores the values under the keys onCreateDialog reads back.
             */
            fun newInstance(title: Int, msg: Int, path: String): FavoriteDownloadAlertDialog {
                val args = Bundle()
                args.putInt("title", title)
                args.putInt("msg", msg)
                args.putString("path", path)
                val fragment = FavoriteDownloadAlertDialog()
                fragment.arguments = args
                return fragment
            }
        }
    }

    /**
     * Each new cursor from the service's loader goes into whichever adapter the UI flag created.
     */
    override fun onLoadFinished(cursorLoader: Loader<Cursor>, cursor: Cursor) {
        if (resources.getBoolean(R.bool.brand_enable_new_ui)) {
            mFavoritesCursorAdapter!!.swapCursor(cursor)
        } else {
            mAdapter!!.swapCursor(cursor)
        }
    }

    /**
     * The adapters drop their cursor when the loader resets, so neither keeps using one the loader
     * is about to release.
     */
    override fun onLoaderReset(cursorLoader: Loader<Cursor>) {
        if (resources.getBoolean(R.bool.brand_enable_new_ui)) {
            mFavoritesCursorAdapter!!.swapCursor(null)
        } else {
            mAdapter!!.swapCursor(null)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Favorites offer no search, so the item is hidden and disabled whenever it exists in the
        // menu.
        val searchItem = menu.findItem(R.id.search)
        if (searchItem != null) {
            searchItem.isVisible = false
            searchItem.isEnabled = false
        }
    }

    override fun onStart() {
        super.onStart()
        // Binding here pairs with the unbind in onStop; BIND_AUTO_CREATE starts the service if it
        // is not already running.
        requireActivity().bindService(Intent(activity, FavoritesService::class.java), mConnection,
            Context.BIND_AUTO_CREATE)
    }

    override fun onStop() {
        super.onStop()
        // Without a connection there is no client registration to undo.
        if (!mBound) return
        // Unregister from the service
        try {
            // MSG_REMOVE_CLIENT with this replyTo undoes the registration made in
            // onServiceConnected; a RemoteException is ignored so the unbind still happens.
            val msg: Message = Message.obtain(null, FavoritesService.MSG_REMOVE_CLIENT)
            msg.replyTo = mMessenger
            mFavoritesService!!.send(msg)
        } catch (e: RemoteException) {
        }
        requireActivity().unbindService(mConnection)
    }

    /**
     * For each selected position, reads the issue id, vertical id and vertical number from the
     * active cursor, asks the service to remove the favorite and posts a FavoriteEvent with the
     * same values. All positions are read from one cursor snapshot, since the reload only happens
     * when the service's reply reaches IncomingHandler.
     */
    private fun deleteSelectedItems() {
        val c: Cursor
        if (resources.getBoolean(R.bool.brand_enable_new_ui)) {
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.favorites_recyclerview)
            val adapter = recyclerView.adapter as FavoritesCursorAdapter
            c = adapter.cursor!!
        } else {
            val gv = requireView().findViewById<View>(R.id.favoritesGridView) as AbsListView
            val adapter = gv.adapter as FavoritesAdapter
            c = adapter.cursor
        }
        val positions = positionsToDelete
        var issueId: String?
        var verticalId: String?
        var pos: Int
        for (i in positions) {
            c.moveToPosition(i)
            issueId = c.getString(c.getColumnIndexOrThrow(FavoritesDatabaseHelper.COLUMN_ISSUE_ID))
            verticalId = c.getString(c.getColumnIndexOrThrow(FavoritesDatabaseHelper.COLUMN_VERTICAL_ID))
            pos = c.getInt(c.getColumnIndexOrThrow(FavoritesDatabaseHelper.COLUMN_VERTICAL_NUM))
            val msg = Message.obtain(null, FavoritesService.MSG_REMOVE_FAVORITE)
            val b = Bundle()
            b.putString(FavoritesService.ISSUE_ID_KEY, issueId)
            b.putString(FavoritesService.VERTICAL_ID_KEY, verticalId)
            msg.data = b
            try {
                mFavoritesService!!.send(msg)
            } catch (e: RemoteException) {
            }
            val fe = FavoriteEvent()
            fe.mIssueID = issueId
            fe.mVerticalID = verticalId
            fe.mVerticalPosition = pos
            EventBus.getDefault().post(fe)
        }
    }

    /**
     * Connecting both registers this fragment as a client and starts cursor loading; the loader
     * cannot exist before this callback.
     */
    private val mConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName,
                                        service: IBinder) {
            // The binder is wrapped in a Messenger, and MSG_ADD_CLIENT with replyTo lets the
            // service send MSG_REMOVE_FAVORITE back.
            mFavoritesService = Messenger(service)
            mBound = true
            val msg: Message = Message.obtain(null, FavoritesService.MSG_ADD_CLIENT)
            msg.replyTo = mMessenger
            try {
                mFavoritesService!!.send(msg)
            } catch (e: RemoteException) {
            }

            // Create the cursor loader object
            val query = Bundle()
            // The loader comes from the service instance and is what onCreateLoader returns; the
            // query bundle stays empty and is unused by onCreateLoader.
            mCursorLoader = FavoritesService.getService()!!.createAllSQLiteCursorLoader()
            // init loader
            try {
                // initLoader alone would keep an existing loader with this id; restartLoader then
                // makes the LoaderManager call onCreateLoader again, so the loader just created is
                // the one in use. A failure is logged rather than crashing the connection
                // callback.
                loaderManager.initLoader(IFAV_LOADER_ID, query, this@FavoritesFragment)
                loaderManager.restartLoader(IFAV_LOADER_ID, query, this@FavoritesFragment)
            } catch (e: IllegalStateException) {
                LogUtils.e(LOG_TAG, "Unable to init loader", e)
            }
        }

        // Called when the service connection is lost; clearing mBound makes onStop skip the
        // unregister and unbind.
        override fun onServiceDisconnected(arg0: ComponentName) {
            mFavoritesService = null
            mBound = false
        }
    }

    /**
     * Ignores the id and arguments and returns the loader made in onServiceConnected, which must
     * already be set.
     */
    override fun onCreateLoader(loaderId: Int,
                                arg1: Bundle?): Loader<Cursor> {
        return mCursorLoader!!
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    companion object {
        private val LOG_TAG = "FavoritesFragment"
        /**
         * Identifies the favorites cursor loader in this fragment's LoaderManager for both
         * initLoader and restartLoader.
         */
        val IFAV_LOADER_ID = 43
    }
}
