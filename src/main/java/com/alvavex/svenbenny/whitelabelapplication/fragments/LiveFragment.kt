/*
 * Shows one live window from the app config, picked by the index and title passed to newInstance.
 * onCreateView reads those arguments, binds the web view and PDF pager, then calls initWebView.
 * That method either downloads a PDF link into a local cache folder for the pager or loads the URL
 * in the web view with a JavaScript bridge. The options-menu callbacks show an external-browser
 * button when the config asks for it, and hide the search item.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import com.alvavex.svenbenny.applib.AlvaVexActivity
import com.alvavex.svenbenny.applib.events.HideLeftDrawerItemsFullPageIssueLayout
import com.alvavex.svenbenny.applib.events.ToggleMenuItemVisibilityEvent
import com.alvavex.svenbenny.applib.fragments.BaseWebFragment
import com.alvavex.svenbenny.applib.util.LibraryFullPageIssueSharedPrefs
import com.alvavex.svenbenny.mibkit.db.tables.AppEvents
import com.alvavex.svenbenny.mibkit.events.AlvaVexAnalyticsEvents
import com.alvavex.svenbenny.mibkit.events.SingleTapEvent
import com.alvavex.svenbenny.mibkit.eventsTracker.PushEventInDB
import com.alvavex.svenbenny.mibkit.utils.AlvaVexDownloadFileUtils
import com.alvavex.svenbenny.serviceplus.FulfillmentService
import com.alvavex.svenbenny.serviceplus.pojos.AppConfig
import com.alvavex.svenbenny.whitelabelapplication.R
import de.greenrobot.event.EventBus
import es.voghdev.pdfviewpager.library.PDFViewPager
import java.io.File

/**
 * Displays the url of a live window from the app config,
 * either in a webview or, for PDF links, in a PDF view pager
 */
class LiveFragment : BaseWebFragment() {

    /**
     * Index into mAppConfig.liveWindowData. It stays 0 until onCreateView reads the "index"
     * argument, so initWebView must run after that read.
     */
    private var live_window_index: Int = 0
    private var live_window_name: String? = null

    private var pdfViewPager: PDFViewPager? = null

    /**
     * Requires the host activity to be an AlvaVexActivity with an action bar and toolbarTitle, or
     * the cast and !! calls throw.
     */
    private fun changeActionBar(title: String?) {
        val mActivity = activity as AlvaVexActivity

        val actionBar = mActivity.supportActionBar
        actionBar!!.setDisplayShowTitleEnabled(false)

        mActivity.toolbarTitle!!.visibility = View.VISIBLE

        mActivity.toolbarTitle!!.text = title
        actionBar.setDisplayShowTitleEnabled(false)

        // Tells event subscribers to hide their menu items while this fragment owns the toolbar.
        EventBus.getDefault().post(ToggleMenuItemVisibilityEvent(View.GONE))
    }

    override fun initWebView() {
        super.initWebView()
        if (mAppConfig == null) return
        // On the first call from onCreateView, mMenu may still be null, so onCreateOptionsMenu
        // repeats this check once the menu exists.
        if (mMenu != null && mAppConfig!!.liveWindowData!![live_window_index].live_show_external_browser_button) {
            val externalBrowserMenuItem = mMenu!!.findItem(R.id.web_menu_external_browser_item)
            if (externalBrowserMenuItem != null) {
                externalBrowserMenuItem.isVisible = true
                externalBrowserMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
            }
        }
        val uri = Uri.parse(mAppConfig!!.liveWindowData!![live_window_index].live_url)
        /* CHECK IF GIVEN LINK IS A PDF */
        val extension = uri.toString().substring(uri.toString().lastIndexOf(".") + 1)
        val type = "pdf"
        if (extension == type && (uri.scheme == "http" || uri.scheme == "https" || uri.scheme == "www")) {
            if (mWebView != null) mWebView!!.visibility = View.GONE
            if (pdfViewPager != null) pdfViewPager!!.visibility = View.VISIBLE
            val service = FulfillmentService.getService()
            var mCacheDir = service?.storagePath
            // Cuts the last two path segments from the service storage path. For "/a/b/c/d", the
            // last slash is at 6 and the one before it is at 4, giving "/a/b". The !! throws if no
            // service is available.
            mCacheDir = mCacheDir!!.substring(0, mCacheDir.lastIndexOf("/", mCacheDir.lastIndexOf("/") - 1))
            val mCacheDirPath = File(mCacheDir)
            val mLocalPdfCacheDirPath = File(mCacheDirPath, "local_pdf")
            if (!mLocalPdfCacheDirPath.exists()) {
                // mkdir creates only this one folder, so the parent derived above must already
                // exist.
                mLocalPdfCacheDirPath.mkdir()
            }
            //downloads the file and displays it in view pager
            AlvaVexDownloadFileUtils.getInstance().downloadFile(activity?.applicationContext,
                    uri.toString(),
                    mLocalPdfCacheDirPath.path,
                    pdfViewPager, null)
         } else {
            if (pdfViewPager != null) pdfViewPager!!.visibility = View.GONE
            if (mWebView != null) mWebView!!.visibility = View.VISIBLE
            mWebView?.settings?.allowFileAccess = true
            mWebView?.settings?.domStorageEnabled = true
            mWebView?.settings?.pluginState = WebSettings.PluginState.ON
            mWebView?.settings?.allowFileAccessFromFileURLs = true
            mWebView?.settings?.allowUniversalAccessFromFileURLs = true

            if(context != null) {
                // Page scripts reach WebAppInterface through the global name "AndroidPDF".
                mWebView?.addJavascriptInterface(WebAppInterface(context!!), "AndroidPDF")
            }

            mWebView?.settings?.allowUniversalAccessFromFileURLs = true
            val live_url = mAppConfig!!.liveWindowData!![live_window_index].live_url
            if (live_url != null) mWebView!!.loadUrl(live_url)

        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without this call, the fragment never gets the create, prepare and select options-menu
        // callbacks below.
        setHasOptionsMenu(true)

        /* Track live menu click */
        val appEvent = AppEvents()
        // Records an analytics event in the local database each time the activity for this
        // fragment is created.
        appEvent.analytics_event_id = AlvaVexAnalyticsEvents().getEventId("View menu live")
        PushEventInDB.getInstance().insertInDB(activity, appEvent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val res = activity?.applicationContext?.resources
        // The drawer is changed only when the app resource flag is on and the shared prefs report
        // a single issue.
        if (res != null && res.getBoolean(R.bool.app_enable_full_page_issue_cover_ui)) {
            val ctx = context
            if (ctx != null && LibraryFullPageIssueSharedPrefs(ctx).isSingleIssue()) {
                EventBus.getDefault().post(HideLeftDrawerItemsFullPageIssueLayout(true))
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // show the "open in external browser" button in the action-bar
        if (mAppConfig != null && mAppConfig!!.liveWindowData!![live_window_index].live_show_external_browser_button) {
            val externalBrowserMenuItem = menu.findItem(R.id.web_menu_external_browser_item)
            if (externalBrowserMenuItem != null) {
                externalBrowserMenuItem.isVisible = true
                externalBrowserMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
            }
        }
    }

    /* Interface for communication between javascript and Android */
    class WebAppInterface(val mContext: Context) {
        /* Detects single tap action in javascript */
        @JavascriptInterface
        fun getAction(action: String) {
            if (action == "singletap") {
                // JavaScript bridge methods run off the main thread, so the event is posted
                // through the main looper before subscribers get it.
                Handler(Looper.getMainLooper()).post(Runnable {
                    EventBus.getDefault().post(SingleTapEvent())
                })
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Assumes a non-null container, and the !! throws otherwise.
        val rootView = inflateView(R.layout.live_fragment, container!!, false)

        mWebView = rootView.findViewById<View>(R.id.live_webview) as WebView
        pdfViewPager = rootView.findViewById<View>(R.id.pdfViewPager) as PDFViewPager
        // The "index" and "name" keys must match the ones written in newInstance.
        live_window_index = arguments!!.getInt("index")
        live_window_name = arguments!!.getString("name")

        initWebView()
        changeActionBar(live_window_name)
        return rootView
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.web_menu_external_browser_item) {
            if (mAppConfig != null) {
                val uri = Uri.parse(mAppConfig!!.liveWindowData!![live_window_index].live_url)
                // ACTION_VIEW hands the raw live URL to whatever installed app handles it.
                activity!!.startActivity(Intent(
                        Intent.ACTION_VIEW,
                        uri)
                )
            }
            // Returns true for this item even when mAppConfig is null and nothing was opened.
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        // Hides and disables search whenever the menu is prepared, if the menu has that item.
        val actionSearch = menu.findItem(R.id.search)
        if (actionSearch != null) {
            actionSearch.isVisible = false
            actionSearch.isEnabled = false
        }
    }

    companion object {

        /**
         * Stores the arguments in a Bundle so they are still there when the system recreates the
         * fragment.
         */
        fun newInstance(index: Int, name: String): LiveFragment {
            val fragment = LiveFragment()
            val extras = Bundle()
            extras.putInt("index", index)
            extras.putString("name", name)
            fragment.arguments = extras

            return fragment
        }
    }
}
