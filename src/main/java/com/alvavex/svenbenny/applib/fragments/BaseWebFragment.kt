/*
 * A fragment base that shows pages in a WebView with back, forward, reload and external-browser
 * menu items, set up once a fulfillment service supplies an AppConfig. onCreate binds the service,
 * and onServiceConnected stores the binder, then either uses the service's cached AppConfig or
 * requests one; both paths end in initWebView. mWebView must be assigned before that callback
 * runs, because initWebView dereferences it with !!. BaseWebViewClient keeps mIsLoading, the back
 * and forward enabled states and the reload/stop icon in step with page loads, and
 * onOptionsItemSelected reads mIsLoading to decide between stopping and reloading.
 */
package com.alvavex.svenbenny.applib.fragments

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import com.alvavex.svenbenny.applib.AlvaVexActivity
import com.alvavex.svenbenny.applib.R
import com.alvavex.svenbenny.mibkit.utils.LinkUtil
import com.alvavex.svenbenny.serviceplus.FulfillmentService
import com.alvavex.svenbenny.serviceplus.Listeners
import com.alvavex.svenbenny.serviceplus.pojos.AppConfig

open class BaseWebFragment : BaseFragment() {
    var mWebView: WebView? = null
    /**
     * True between onPageStarted and onPageFinished; it selects whether the reload item stops or
     * reloads.
     */
    var mIsLoading: Boolean = false
    var mMenu: Menu? = null
    var mBack: MenuItem? = null
    var mForward: MenuItem? = null
    var mReloadStop: MenuItem? = null
    var mFulfillmentBinder: FulfillmentService.FulfillmentBinder? = null
    var isFulfillmentServiceBound: Boolean = false
    var mAppConfig: AppConfig? = null

    // Fulfillment service connection
    private val mServiceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName) {
            mFulfillmentBinder = null
            isFulfillmentServiceBound = false
        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            mFulfillmentBinder = service as FulfillmentService.FulfillmentBinder
            isFulfillmentServiceBound = true
            // A config already held by the service lets the WebView be set up at once; only a null
            // value triggers a network request.
            mAppConfig = mFulfillmentBinder!!.service.mAppConfig
            if (mAppConfig == null) {
                mFulfillmentBinder!!.service.requestAppConfig(
                    object : Listeners.AppConfigRequestListener {
                        override fun onResult(config: AppConfig?) {
                            // A null result only shows a toast; initWebView still runs, with
                            // mAppConfig left null.
                            if (config == null) {
                                Toast.makeText(
                                    context, R.string.unable_to_fetch_appconfig,
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                            mAppConfig = config
                            initWebView()
                        }
                    }
                )
            } else {
                initWebView()
            }
        }
    }

    /**
     * Installs the client from createWebViewClient, so a subclass overriding that method changes
     * page handling here; throws if mWebView is still null.
     */
    @SuppressLint("SetJavaScriptEnabled")
    open fun initWebView() {
        mWebView!!.webViewClient = createWebViewClient()

        mWebView!!.settings.javaScriptEnabled = true
        mWebView!!.settings.builtInZoomControls = true
        mWebView!!.settings.setSupportZoom(true)
        mWebView!!.settings.useWideViewPort = true
        mWebView!!.settings.loadWithOverviewMode = true
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        showPullToRefresh(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Flags of 0 omit BIND_AUTO_CREATE, so the service is not created by this call and
        // onServiceConnected fires only while the service is otherwise running.
        activity!!.bindService(
            Intent(activity, FulfillmentService::class.java),
            mServiceConnection,
            0
        )
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.base_web_menu, menu)
        mMenu = menu
        mBack = menu.findItem(R.id.web_menu_back_item)
        mForward = menu.findItem(R.id.web_menu_forward_item)
        mReloadStop = menu.findItem(R.id.web_menu_reload_item)
        // The menu can be built before the WebView exists; these initial states are later
        // refreshed by the client's page callbacks.
        if (mWebView != null) {
            mBack?.isEnabled = mWebView!!.canGoBack()
            mForward?.isEnabled = mWebView!!.canGoForward()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after BaseFragment's onDestroy has posted its events, while the fragment still has
        // its activity.
        activity!!.unbindService(mServiceConnection)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (mWebView == null) return super.onOptionsItemSelected(item)

        if (item.itemId == R.id.web_menu_external_browser_item) {
            // With no current URL there is nothing to open, but the item is still reported as
            // handled.
            val url = mWebView!!.url ?: return true
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            activity!!.startActivity(intent)
            return true
        } else if (item.itemId == R.id.web_menu_back_item) {
            mWebView!!.goBack()
            // Disables the item once the WebView reports no further back history; it is re-enabled
            // by the next page callback.
            if (!mWebView!!.canGoBack()) {
                item.isEnabled = false
            }
            return true
        } else if (item.itemId == R.id.web_menu_forward_item) {
            mWebView!!.goForward()
            if (!mWebView!!.canGoForward()) {
                item.isEnabled = false
            }
            return true
        } else if (item.itemId == R.id.web_menu_reload_item) {
            // For example, a tap while a page loads stops it, and a tap after onPageFinished
            // reloads it.
            if (mIsLoading) {
                mWebView!!.stopLoading()
            } else {
                mWebView!!.reload()
            }
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
        if (mWebView != null) {
            mWebView!!.onPause()
        }
    }

    override fun onResume() {
        super.onResume()
        if (mWebView != null) {
            mWebView!!.onResume()
        }
    }

    /**
     * Create a new WebViewClient for our WebView.
     */
    open fun createWebViewClient(): WebViewClient {
        return BaseWebViewClient()
    }

    /**
     * The value is ignored and pull to refresh is always disabled; the cast throws if the host is
     * not an AlvaVexActivity.
     */
    override fun showPullToRefresh(value: Boolean) {
        (activity as AlvaVexActivity).enablePullTORefresh(false)

    }

    open inner class BaseWebViewClient : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // Page callbacks can arrive after the fragment is removed, when its resources and menu
            // are no longer usable.
            if (isDetached || !isAdded()) {
                // don't perform any actions if fragment has been detached/destroyed
                return
            }

            mIsLoading = false
            // A null menu means onCreateOptionsMenu has not run yet, so there are no items to
            // update.
            if (mMenu == null) {
                return
            }

            mBack?.isEnabled = mWebView!!.canGoBack()
            mForward?.isEnabled = mWebView!!.canGoForward()

            if (mReloadStop != null && resources != null) {
                mReloadStop!!.setIcon(R.drawable.web_reload_button)
            }
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            mIsLoading = true
            mBack?.isEnabled = mWebView!!.canGoBack()
            mForward?.isEnabled = mWebView!!.canGoForward()

            if (mReloadStop != null) {
                mReloadStop!!.setIcon(R.drawable.web_stop_button)
            }
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            val uri = Uri.parse(url)
            // LinkUtil gets the first chance; when it handles the link, true is returned and the
            // WebView does not load it, otherwise the default decision applies.
            return LinkUtil.handle(uri, context) || super.shouldOverrideUrlLoading(view, url)
        }
    }
}
