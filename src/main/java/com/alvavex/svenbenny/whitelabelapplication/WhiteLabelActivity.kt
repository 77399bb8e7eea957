/*
 * Drives the main screen: onCreate sets up the drawer, locks the orientation, shows a progress
 * dialog, starts the store's billing and binds FulfillmentService, whose connection starts the
 * renderer and asks for the app config. The library fragment is built once, when a non-null config
 * arrives, or again through switchVisibleFragment when its tag is gone, in one of three forms
 * picked by newLibraryFragment. The onEventMainThread handlers, named in the greenrobot EventBus
 * manner, turn bus events into fragment switches, unpacking, purchases and library refreshes.
 * IssueManager and StoreManager are singletons that hold the library and store state shared with
 * other screens. An internal link whose issue is not yet in the library waits in mInternalLink
 * until openInternalLink is called again with null.
 */
package com.alvavex.svenbenny.whitelabelapplication

import android.app.ProgressDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.alvavex.svenbenny.applib.AlvaVexActivity
import com.alvavex.svenbenny.applib.analytics.AnalyticsHandler
import com.alvavex.svenbenny.applib.analytics.AnalyticsManager
import com.alvavex.svenbenny.applib.analytics.FlurryHandler
import com.alvavex.svenbenny.applib.analytics.GoogleAnalyticsHandler
import com.alvavex.svenbenny.applib.analytics.OmnitureHandler
import com.alvavex.svenbenny.applib.apprater.AppRater
import com.alvavex.fulfillmentkit.apicontrol.preferences.SharedPrefManager
import com.alvavex.semblekit.model.Tags
import com.alvavex.semblekit.model.blocks.AppContent
import com.alvavex.semblekit.model.deserializer.DateTypeAdapter
import com.alvavex.semblekit.model.deserializer.TagsDeserializer
import com.alvavex.svenbenny.applib.events.LoadDemoMIBEvent
import com.alvavex.svenbenny.applib.events.LoadLogOutUrlEvent
import com.alvavex.svenbenny.applib.events.LoadNewMIBEvent
import com.alvavex.svenbenny.applib.events.SwitchFragmentEvent
import com.alvavex.svenbenny.applib.fragments.ContentFragment
import com.alvavex.svenbenny.applib.fragments.DecompressDialogFragment
import com.alvavex.svenbenny.applib.fragments.ShowPdfContentFragment
import com.alvavex.svenbenny.applib.fragments.ZipReaderFragment
import com.alvavex.svenbenny.applib.gridfragments.GridPageFragment
import com.alvavex.svenbenny.billing.events.BillingManagerInitCompleteEvent
import com.alvavex.svenbenny.billingmanager.BillingManager
import com.alvavex.svenbenny.mibkit.events.DecompressEvent
import com.alvavex.svenbenny.mibkit.events.InternalLinkEvent
import com.alvavex.svenbenny.mibkit.utils.LogUtils
import com.alvavex.svenbenny.mibkit.utils.LoginPreferences
import com.alvavex.svenbenny.mibkit.utils.RenderUtils
import com.alvavex.svenbenny.mibkit.utils.LogoutPreferences
import com.alvavex.svenbenny.serviceplus.FulfillmentService
import com.alvavex.svenbenny.serviceplus.pojos.AppConfig
import com.alvavex.svenbenny.whitelabelapplication.analytics.FirebaseAnalyticsHandler
import com.alvavex.svenbenny.whitelabelapplication.adapters.IssuePreviewAdapter
import com.alvavex.svenbenny.whitelabelapplication.events.DecompressIssueEvent
import com.alvavex.svenbenny.whitelabelapplication.events.IssuePreviewEvent
import com.alvavex.svenbenny.whitelabelapplication.events.OpenGridContent
import com.alvavex.svenbenny.whitelabelapplication.events.OpenHtmlContentEvent
import com.alvavex.svenbenny.whitelabelapplication.events.OpenPdfContent
import com.alvavex.svenbenny.whitelabelapplication.events.ProductPurchasedEvent
import com.alvavex.svenbenny.whitelabelapplication.events.PurchaseProductEvent
import com.alvavex.svenbenny.whitelabelapplication.events.RemoveBadgeEvent
import com.alvavex.svenbenny.whitelabelapplication.events.ShowLogOutEvent
import com.alvavex.svenbenny.whitelabelapplication.events.SubscriptionPopupEvent
import com.alvavex.svenbenny.whitelabelapplication.fragments.FavoritesFragment
import com.alvavex.svenbenny.whitelabelapplication.fragments.IssuePreviewFragment
import com.alvavex.svenbenny.whitelabelapplication.fragments.IssuesFragment
import com.alvavex.svenbenny.whitelabelapplication.fragments.LiveFragment
import com.alvavex.svenbenny.whitelabelapplication.fragments.RSSFeedFragment
import com.alvavex.svenbenny.whitelabelapplication.fragments.SubscriptionsFragment
import com.alvavex.svenbenny.whitelabelapplication.libraryfolders.LibraryFolderSectionFragment
import com.alvavex.svenbenny.whitelabelapplication.tabLayouts.LibraryTabSectionFragment
import com.google.firebase.auth.FirebaseAuth
import com.google.gson.GsonBuilder
import de.greenrobot.event.EventBus
import java.io.File
import java.io.FileReader
import java.util.Date

/**
 * The main screen. It binds the fulfillment service, receives the app config, shows the library
 * and switches the content frame between the library, the drawer's other sections and the
 * readers of the issues' contents.
 */
open class WhiteLabelActivity : AlvaVexActivity() {
    /**
     * Set when the service connects and cleared when the connection is lost; while it is null, the
     * methods that read the service or its config return early, and onDestroy skips the unbind.
     */
    var mFulfillmentBinder: FulfillmentService.FulfillmentBinder? = null
    /**
     * Shown in onCreate as indeterminate and not cancelable; onDestroy dismisses it so the
     * dialog's window does not outlive the activity.
     */
    var progressDialog: ProgressDialog? = null
    /**
     * Read by switchVisibleFragment when it rebuilds the library; appConfigReceived uses the
     * config's own flag instead.
     */
    var isFolderSectionEnabled = false
    /**
     * Read only when a tabbed library or an RSSFeedFragment is built, so it must be set before
     * that moment to reach them as the RSS_FEED_URL argument.
     */
    var isRSSFeedURL: String? = null
    /**
     * While this is non-null, appConfigReceived builds no second library; the category methods act
     * only when it is an IssuesFragment.
     */
    var storeLibraryFragment: Fragment? = null
    var mLogoutPreferences: LogoutPreferences? = null
    /**
     * Created in onCreate, shut down in onDestroy, and used by the DecompressIssueEvent handler.
     */
    var mMIBDecompressor: MIBDecompressor? = null
    /**
     * The getter fetches FirebaseAuth.getInstance() on each access; nothing is cached in the
     * activity.
     */
    val fireBaseAuth: FirebaseAuth
        get() = FirebaseAuth.getInstance()
    /**
     * Gates checkForDynamicLink; enableDynamicLink turns it on, and nothing here turns it off.
     */
    private var mDynamicLinkEnabled = false
    /** An internal link's destination that waits for the library (a push's, a banner's, the reader's). */
    private var mInternalLink: String? = null
    /**
     * Read by onPrepareOptionsMenu; every change is followed by invalidateOptionsMenu so that the
     * menu is prepared again.
     */
    private var mLogoutVisible = false

    val mFulfillmentServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            mFulfillmentBinder = service as FulfillmentService.FulfillmentBinder
            // Covers and the issues' images are fetched with the app's user agent.
            RenderUtils.initRenderer(applicationContext, mFulfillmentBinder!!.service.userAgent)
            // The app config is requested only after the renderer is ready, and the listener is
            // handed this activity.
            mFulfillmentBinder!!.service.requestAppConfig(AppConfigResultListener(this@WhiteLabelActivity))
        }

        override fun onServiceDisconnected(name: ComponentName) {
            // Android calls this when the connection is lost, not on unbindService; clearing the
            // binder makes the service-reading methods return early.
            mFulfillmentBinder = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These flags are companion fields, so every new activity overwrites them for the whole
        // process.
        isSingleIssueApp = resources.getBoolean(R.bool.is_single_issue_app)
        isSingleIssueAppGoogle = resources.getBoolean(R.bool.is_single_issue_app_google)
        isSingleIssueAppAmazon = resources.getBoolean(R.bool.is_single_issue_app_amazon)
        mLogoutPreferences = LogoutPreferences(this)
        mMIBDecompressor = MIBDecompressor()
        // The call with a context comes first; the argument-free getInstance() on the next line is
        // asserted non-null.
        IssueManager.getInstance(this).setActivity(this)
        IssueManager.getInstance()!!.mTextView = findViewById(R.id.empty_library_text)
        mDrawerToggle = WhiteLabelDrawerToggle(this, resources, mDrawerLayout, mToolbar,
            ColorDrawable(ContextCompat.getColor(this, R.color.custom_actionbar_background_color)))
        mDrawerLayout.addDrawerListener(mDrawerToggle!!)
        mDrawerToggle!!.syncState()
        // addDrawerItem skips any title that is already in the drawer, so adding these again adds
        // no duplicate.
        addDrawerItem(getString(R.string.issues_title)) { switchVisibleFragment(getString(R.string.issues_title), 0) }
        addDrawerItem(getString(R.string.favorites_title)) { showFragment(FavoritesFragment(), getString(R.string.favorites_title)) }
        // Keeps the current orientation while the app initializes; unlockScreenOrientation
        // releases it to the sensor.
        lockScreenOrientation()
        // Arguments: no title, an indeterminate dialog, and cancelable false, so the user cannot
        // dismiss it.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.initializing_string), true, false)
        // Billing starts with the application context; its completion arrives as a
        // BillingManagerInitCompleteEvent, handled below.
        StoreManager.getInstance().init(this)
        // The launch intent's link is only stored here, because the library does not exist yet;
        // openInternalLink(null) opens it later.
        mInternalLink = internalDestination(intent)
        // BIND_AUTO_CREATE creates the service if it is not running; the connection callback
        // continues the start.
        bindService(Intent(this, FulfillmentService::class.java), mFulfillmentServiceConnection, Context.BIND_AUTO_CREATE)
    }

    override fun onDestroy() {
        progressDialog?.dismiss()
        mMIBDecompressor?.shutdown()
        if (mFulfillmentBinder != null) {
            unbindService(mFulfillmentServiceConnection)
        }
        // Identity check: the IssueManager's activity is cleared only if it still points here, so
        // a newer activity that registered itself keeps its place.
        if (IssueManager.getInstance()?.mActivity === this) {
            IssueManager.getInstance()!!.setActivity(null)
        }
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        super.onPrepareOptionsMenu(menu)
        // findItem returns null when the menu has no such item; the safe call skips it.
        menu.findItem(R.id.logoutActionItem)?.isVisible = mLogoutVisible
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.logoutActionItem) {
            logout()
            return true
        }
        if (item.itemId == R.id.bookmarksActionItem) {
            showFragment(FavoritesFragment(), getString(R.string.favorites_title))
            return true
        }
        // Anything not handled above goes to the drawer toggle first (the home button), then to
        // the base class.
        return mDrawerToggle!!.onOptionsItemSelected(item) || super.onOptionsItemSelected(item)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        mDrawerToggle?.onConfigurationChanged(newConfig)
    }

    override fun onPullToRefresh() {
        // Forces a refresh; the spinner is stopped at once rather than when the list arrives.
        IssueManager.getInstance()?.updateProductList(true)
        mSwipeRefreshLayout?.isRefreshing = false
    }

    override fun onBackPressed() {
        // The library is the bottom of the back stack: going back from it leaves the app.
        if (supportFragmentManager.backStackEntryCount <= 1) {
            // Example: with one back-stack entry (the library), back finishes the activity; with
            // two, it pops the reader and returns to the library.
            finish()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The app config has arrived (null when it could not be fetched): the library follows it.
     */
    open fun appConfigReceived(appConfig: AppConfig?) {
        // A null config, or a library that already exists, leaves the screen as it is, so a second
        // config never replaces the first library.
        if (appConfig == null || storeLibraryFragment != null) {
            return
        }
        // Uses the config's folder flag, not the isFolderSectionEnabled field.
        storeLibraryFragment = newLibraryFragment(appConfig.isFolderSectionEnabled)
        // Shown under the issues title tag, which is the tag switchVisibleFragment looks up before
        // it rebuilds.
        showFragment(storeLibraryFragment!!, getString(R.string.issues_title))
        // The library is on the bus before AppConfigResultListener posts the feed's OpenRssFeed.
        supportFragmentManager.executePendingTransactions()
    }

    /**
     * The library in the form the app config and the brand choose: the folder library when the
     * config enables the folder section, else the tabbed new UI when the brand has it, else the
     * grid with tabs.
     */
    private fun newLibraryFragment(folderSectionEnabled: Boolean): Fragment = when {
        folderSectionEnabled -> LibraryFolderSectionFragment()
        // The RSS URL is copied into the arguments when the fragment is built; later changes to
        // isRSSFeedURL do not reach it.
        resources.getBoolean(R.bool.brand_enable_new_ui) -> LibraryTabSectionFragment().apply {
            arguments = Bundle().apply { putString(RSS_FEED_URL, isRSSFeedURL) }
        }
        else -> IssuesFragment()
    }

    fun saveFolderSectionEnabledState(enabled: Boolean) {
        // Stored in the private "WhiteLabelActivity" preferences under FOLDER_SECTION_ENABLED;
        // this class does not read it back.
        getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(FOLDER_SECTION_ENABLED, enabled).apply()
    }

    private fun lockScreenOrientation() {
        // Any orientation other than portrait, such as undefined or square, locks to landscape.
        requestedOrientation = if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    fun unlockScreenOrientation() {
        // SENSOR lets the device's rotation decide again.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
    }

    /**
     * Opens the library on the category the user picked at an earlier start, or lets the user pick
     * one when the brand asks for it.
     */
    fun checkSingleIssueForStartIn() {
        // -1 stands for no category saved yet; 0 is a valid category. Example: a saved 2 leads to
        // doUpdateLib(2).
        val saved = getSharedPreferences(FullScreenBrandImageOnLibrary.BRAND_CATEGORY_PREF, Context.MODE_PRIVATE)
            .getInt(FullScreenBrandImageOnLibrary.CATEGORY_NUMBER_PREF, -1)
        // The preference is read first, but nothing is done unless the library is the grid form.
        val library = storeLibraryFragment as? IssuesFragment ?: return
        if (saved >= 0) {
            library.doUpdateLib(saved)
        } else if (resources.getBoolean(R.bool.app_enable_initial_page)) {
            checkStartIn()
        }
    }

    /**
     * Lets the user pick the category to start in.
     */
    fun checkStartIn() {
        (storeLibraryFragment as? IssuesFragment)?.showCategoryPicker()
    }

    fun checkRateReviewPop(appConfig: AppConfig) {
        // Order matters: the rater gets its thresholds, then counts this launch, then checks, so
        // the check includes the current launch.
        if (appConfig.isRateReviewEnabled) {
            val appRater = AppRater.getInstance(this)
            appRater.setValues(appConfig.rateReviewMinDays, appConfig.rateReviewAppUseCount, appConfig.rateReviewAppEventCount)
            appRater.incrementAppLaunchCount()
            appRater.rateUsPopCheck()
        }
    }

    /**
     * Issues downloaded before verticals were fetched one by one are marked as complete.
     */
    fun checkForDownloadedMibs() {
        val service = mFulfillmentBinder?.service ?: return
        // Runs against the service's storage path, so it waits for the binder.
        ProgressiveMigrator(service.storagePath).execute()
    }

    /**
     * Tells the backend of the downloads it has not heard of yet.
     */
    fun checkPendingDownloadComplete() {
        IssueManager.getInstance()?.postPendingDownloadComplete()
    }

    /**
     * Hands the analytics events to the services the app config names a key for; once.
     */
    fun initAnalytics() {
        // These returns come before the flag is set, so a call made before the config or the
        // manager exists can be repeated later.
        val appConfig = mFulfillmentBinder?.service?.mAppConfig ?: return
        val manager = AnalyticsManager.instance ?: return
        // The flag lives in the companion, so handlers are set up once per process, even across
        // recreated activities.
        if (sAnalyticsInitialized) {
            return
        }
        sAnalyticsInitialized = true
        val handlers = ArrayList<AnalyticsHandler>()
        // A handler is added only for each key the config carries; a missing key means no handler
        // for that service.
        appConfig.googleAnalyticsKey?.let { handlers.add(GoogleAnalyticsHandler(applicationContext, it)) }
        appConfig.flurryKey?.let { handlers.add(FlurryHandler(applicationContext, it)) }
        appConfig.omnitureKey?.let {
            // When an Omniture key is set, the tracking server must be set too; the !! throws
            // otherwise.
            handlers.add(OmnitureHandler(applicationContext, it, appConfig.omnitureTrackingServer!!, appConfig.isOmnitureOfflineReportingEnabled))
        }
        // Firebase depends on a resource flag, not on the config.
        if (resources.getBoolean(R.bool.fcm_json_enabled)) {
            handlers.add(FirebaseAnalyticsHandler(this))
        }
        manager.initialize(handlers)
    }

    /**
     * One drawer item per live window of the app config.
     */
    fun showLiveWindows() {
        val windows = mFulfillmentBinder?.service?.mAppConfig?.liveWindowData ?: return
        // withIndex counts every window, nameless ones included. Example: windows [A, unnamed, C]
        // give drawer items A with index 0 and C with index 2.
        for ((index, window) in windows.withIndex()) {
            val name = window.name ?: continue
            // Two windows with the same name give one drawer item, the first one, because
            // addDrawerItem skips duplicate titles.
            addDrawerItem(name) { showFragment(LiveFragment.newInstance(index, name), name) }
        }
    }

    fun showRSSFeed() {
        val title = getString(R.string.rss_feed_title)
        addDrawerItem(title) {
            // A new fragment is built on each tap, reading isRSSFeedURL at tap time.
            val fragment = RSSFeedFragment()
            fragment.arguments = Bundle().apply { putString(RSS_FEED_URL, isRSSFeedURL) }
            showFragment(fragment, title)
        }
    }

    /**
     * Offers signing out in the menu.
     */
    fun showLogout() {
        mLogoutVisible = true
        invalidateOptionsMenu()
    }

    /**
     * Someone signed in, or a sign-in gave up: signing out is offered.
     */
    fun onEventMainThread(event: ShowLogOutEvent) {
        // Only 1 shows the item; any other value leaves the menu as it is, and this handler never
        // hides it.
        if (event.show == 1) {
            showLogout()
        }
    }

    /**
     * Forgets the session, the sign-in tokens, the user and the role; the library is fetched again
     * without them, and the next app config asks for signing in again.
     */
    private fun logout() {
        // The session and the sign-in tokens are cleared before the logout URL event is posted;
        // the user role details are cleared after it.
        LoginPreferences(this).clear()
        SharedPrefManager.getInstance(this).clearOAuth()
        SharedPrefManager.getInstance(this).clearOpenIdOAuth()
        SharedPrefManager.getInstance(this).clearOpenIdOAuthUser()
        EventBus.getDefault().post(LoadLogOutUrlEvent(true))
        LoginPreferences(this).clearOpenIdAndUserRoleDetails()
        mLogoutVisible = false
        invalidateOptionsMenu()
        // A forced refresh so the library is fetched without the cleared credentials.
        IssueManager.getInstance()?.updateProductList(true)
    }

    /**
     * Opens the issue of a dynamic link once the library knows it.
     */
    fun checkForDynamicLink(productId: String, type: Int) {
        if (!mDynamicLinkEnabled) {
            return
        }
        // productId must be numeric, since toLong throws otherwise. While the library lacks the
        // product, the method returns before the stored deep link is removed, so a later call can
        // try again.
        val product = IssueManager.getInstance()?.productList?.getProductItem(productId.toLong(), type) ?: return
        DeepLinkingSharedPref.getInstance(this).removeProductIdObj()
        // Posted to the UI thread because the caller may be on another thread; the arguments match
        // those of openInternalLink.
        runOnUiThread { CheckUserAccessSingleton.getInstance().checkAccess(this, product, null, 3) }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Unlike onCreate, a link from a new intent is opened at once; if its issue is unknown,
        // openInternalLink stores it.
        internalDestination(intent)?.let { openInternalLink(it) }
    }

    private fun internalDestination(intent: Intent?): String? =
        intent?.data?.takeIf { it.scheme == "internal" }?.schemeSpecificPart?.substring(2)

    fun onEventMainThread(event: InternalLinkEvent) {
        openInternalLink(event.mDestination)
    }

    /**
     * Opens an internal link (internal://<destination>), or the one that waits when given null:
     * issue/<id> opens the issue as a tap on it does, once the library has it; library/open shows
     * the library.
     */
    fun openInternalLink(destination: String?) {
        // An explicit destination wins; with null, the waiting link is retried; with neither,
        // nothing happens.
        val link = destination ?: mInternalLink ?: return
        val parts = link.split("/")
        // The waiting link is consumed before it is dispatched; only an issue that is not yet in
        // the library stores it again.
        mInternalLink = null
        // Any first segment "library" shows the library, whatever follows it; first segments other
        // than library and issue are dropped.
        if (parts[0] == "library") {
            switchVisibleFragment(getString(R.string.issues_title), 0)
        } else if (parts[0] == "issue" && parts.size > 1) {
            // Looks the issue up with type 0. A non-numeric id such as "issue/abc" returns here,
            // and because mInternalLink is already cleared, that link is dropped.
            val product = IssueManager.getInstance()?.productList?.getProductItem(parts[1].toLongOrNull() ?: return, 0)
            if (product == null) {
                mInternalLink = link
                return
            }
            CheckUserAccessSingleton.getInstance().checkAccess(this, product, null, 3)
        }
    }

    fun enableDynamicLink(link: String?) {
        // Only sets the gate, which stays on for the activity's life.
        mDynamicLinkEnabled = true
    }

    private fun addDrawerItem(title: String, onClick: () -> Unit) {
        val drawer = findViewById<LinearLayout>(R.id.left_drawer)
        // Each item's tag is its title, and findViewWithTag compares with equals, so titles must
        // be unique to be shown.
        if (drawer.findViewWithTag<View>(title) != null) {
            return
        }
        // Inflated without attaching, so the drawer's layout params apply, then added explicitly.
        val item = LayoutInflater.from(this).inflate(R.layout.drawer_item, drawer, false)
        item.tag = title
        item.findViewById<TextView>(R.id.title).text = title
        item.setOnClickListener { onClick() }
        drawer.addView(item)
    }

    override fun switchVisibleFragment(tag: String, position: Int) {
        // The library is rebuilt only when no fragment carries the issues tag; every other switch,
        // and a library that still exists, goes to the base class.
        if (supportFragmentManager.findFragmentByTag(tag) == null && tag == getString(R.string.issues_title)) {
            storeLibraryFragment = newLibraryFragment(isFolderSectionEnabled)
            showFragment(storeLibraryFragment!!, tag)
        } else {
            super.switchVisibleFragment(tag, position)
        }
    }

    fun enableActionBackButton(enable: Boolean, title: String?) {
        setToolbarBackButtonVisible(enable)
        if (enable) {
            // The back click handler is attached only when the button is shown; a null title keeps
            // the current text.
            handleToolBarBackClick()
        }
        if (title != null) {
            toolbarTitle?.text = title
        }
    }

    /**
     * Opens the issue in the reader on the start vertical asked for; with none (-1) on the vertical
     * last read in it.
     */
    open fun newContentFragmentFromMIB(mibPath: String?, startPosition: Int, isSingleIssue: Boolean, readMibBackwards: Boolean) {
        // A start position is stored under the issue's path and the fragment gets none. Example: 5
        // stores 5 for that path; -1 writes nothing, so the earlier value stays.
        if (startPosition >= 0) {
            getSharedPreferences(ContentFragment.START_POSITION_PREFERENCE, Context.MODE_PRIVATE).edit()
                .putInt(mibPath, startPosition).apply()
        }
        showFragment(ContentFragment.newInstance(mibPath, null, readMibBackwards), getString(R.string.nowreading_title))
    }

    fun newContentFragmentFromMIB(mibPath: String?, isSingleIssue: Boolean, readMibBackwards: Boolean) {
        // -1 means no start position, so the reader opens on the stored vertical.
        newContentFragmentFromMIB(mibPath, -1, isSingleIssue, readMibBackwards)
    }

    fun newContentFragmentFromHTML(url: String) {
        showFragment(ZipReaderFragment.newInstance(url), getString(R.string.non_mib_content_title))
    }

    fun newContentFragmentFromGrid(gridPath: String) {
        // gridPath is the grid file, and its parent is the issue folder. Example:
        // /x/issue/grid.json leads to /x/issue.
        openGrid(File(gridPath).parent!!, getString(R.string.grid_content))
    }

    /**
     * Opens a grid issue on the start page its grid.json names.
     */
    private fun openGrid(issuePath: String, tag: String) {
        // Gson needs these adapters for the Date and Tags fields of AppContent.
        val gson = GsonBuilder().registerTypeAdapter(Date::class.java, DateTypeAdapter())
            .registerTypeAdapter(Tags::class.java, TagsDeserializer()).create()
        // use closes the reader; a missing grid.json throws FileNotFoundException here, before the
        // counter changes.
        val appContent = FileReader(File(issuePath, "grid.json")).use { gson.fromJson(it, AppContent::class.java) }
        val startPage = appContent.appInfo.startPage
        // The base class's grid counter grows by one for each grid page opened from here.
        gridFragCount++
        showFragment(GridPageFragment.newInstance(startPage, File(issuePath, startPage).path, 0), tag)
    }

    fun onEventMainThread(event: LoadNewMIBEvent) {
        newContentFragmentFromMIB(event.mMIBPath, event.mStartVertical, false, event.mReadMibBackwards)
    }

    fun onEventMainThread(event: DecompressIssueEvent) {
        // Without a destination, the folder is the file's path minus ".mib": /a/b.mib gives /a/b,
        // and a path without that suffix is used as it is.
        val destination = event.mDestinationDirectory ?: event.mMIBFilePath.removeSuffix(".mib")
        mMIBDecompressor!!.extractMibToFolder(event.mMIBFilePath, destination, true)
    }

    /**
     * The unpacking of an issue shows its progress; the unpacked issue opens in the reader that
     * fits its content.
     */
    open fun onEventMainThread(decompressEvent: DecompressEvent?) {
        if (decompressEvent == null) {
            return
        }
        val tag = getString(R.string.decompressProgressBarTitle)
        if (decompressEvent.isStarted) {
            // showNow throws once the state is saved, so the start is dropped; later progress
            // events then find no dialog and the safe calls skip it.
            if (supportFragmentManager.isStateSaved) {
                return
            }
            val dialog = DecompressDialogFragment()
            // The dialog's maximum is the archive's entry count, and progress events move it
            // toward that number.
            dialog.arguments = Bundle().apply { putInt(DecompressDialogFragment.MAX_KEY, decompressEvent.mNumOfEntries) }
            dialog.showNow(supportFragmentManager, tag)
            return
        }
        // The dialog is found by its tag and may be null if it was never shown.
        val dialog = supportFragmentManager.findFragmentByTag(tag) as DecompressDialogFragment?
        if (!decompressEvent.isDone) {
            dialog?.setProgress(decompressEvent.mProgress)
            return
        }
        // Allowing state loss lets the dialog close even after the state was saved.
        dialog?.dismissAllowingStateLoss()
        if (!decompressEvent.result) {
            android.widget.Toast.makeText(this, R.string.store_download_failed, android.widget.Toast.LENGTH_LONG).show()
            return
        }
        val path = decompressEvent.mDecompressPath
        // Order decides the reader: index.html wins over grid.json, and a folder with neither
        // opens as an issue in the content reader.
        when {
            File(path, "index.html").exists() -> newContentFragmentFromHTML("file://" + path + File.separator + "index.html")
            File(path, "grid.json").exists() -> openGrid(path, getString(R.string.grid_content))
            else -> newContentFragmentFromMIB(path, false, false)
        }
    }

    fun onEventMainThread(event: OpenPdfContent) {
        // The event supplies the back-stack tag as well as the PDF's path, name and page.
        showFragment(ShowPdfContentFragment.newInstance(event.pdfPath, event.pdfName, event.pagePosition), event.fragment)
    }

    fun onEventMainThread(event: OpenHtmlContentEvent) {
        showFragment(ZipReaderFragment.newInstance(event.contentPath), event.fragment)
    }

    fun onEventMainThread(event: OpenGridContent) {
        openGrid(event.gridPath, event.fragment)
    }

    /**
     * The issue being read is gone from the device: back to the library.
     */
    fun onEventMainThread(event: LoadDemoMIBEvent) {
        switchVisibleFragment(getString(R.string.issues_title), 0)
    }

    fun onEventMainThread(event: SwitchFragmentEvent) {
        switchVisibleFragment(event.fragment, 0)
    }

    /**
     * A product the user opened is no longer new.
     */
    fun onEventMainThread(event: RemoveBadgeEvent) {
        // Only a product still flagged new changes the count, so a second event for the same
        // product does not count twice.
        val product = event.product ?: return
        val prefs = getSharedPreferences(IssueManager.BADGE_NEW, Context.MODE_PRIVATE)
        if (prefs.getBoolean(product.id.toString(), false)) {
            prefs.edit().putBoolean(product.id.toString(), false)
                .putInt(IssueManager.BADGE_COUNT, (prefs.getInt(IssueManager.BADGE_COUNT, 1) - 1).coerceAtLeast(0)).apply()
        }
    }

    /**
     * The store's billing is there: the library is fetched again for its prices.
     */
    fun onEventMainThread(event: BillingManagerInitCompleteEvent) {
        if (event.mResponscode == BillingManager.RESPONSE_OK) {
            // Not forced, unlike the refreshes after a purchase or a logout.
            IssueManager.getInstance()?.updateProductList(false)
        }
    }

    /**
     * Buys a product in the store; the access check has passed.
     */
    fun onEventMainThread(event: PurchaseProductEvent) {
        val product = event.mProduct ?: return
        // The activity is passed because the store's purchase flow needs one; the result comes
        // back as a ProductPurchasedEvent.
        StoreManager.getInstance().purchase(this, product)
    }

    /**
     * A bought product is the backend's to grant: the library is fetched again.
     */
    fun onEventMainThread(event: ProductPurchasedEvent) {
        // Only a successful purchase triggers a forced refresh; an error result is ignored here.
        if (event.mResult == StoreManager.RESULT_SUCCESSFUL) {
            IssueManager.getInstance()?.updateProductList(true)
        }
    }

    /**
     * The user does not have the issue yet: its preview, among the library's others unless only
     * this one is asked for.
     */
    fun onEventMainThread(event: IssuePreviewEvent) {
        val product = event.mProduct ?: return
        // FILTER_ONLY_FOCUSED shows this product alone; otherwise the preview lists all products
        // with this one in focus.
        val filter = if (event.mOnlyThisProduct) IssuePreviewAdapter.FILTER_ONLY_FOCUSED else IssuePreviewAdapter.FILTER_ALL
        showFragment(IssuePreviewFragment.newInstance(filter, product.id, product.type), getString(R.string.issue_preview_title))
    }

    fun onEventMainThread(event: SubscriptionPopupEvent) {
        showFragment(SubscriptionsFragment.newInstance(), getString(R.string.subscriptions_title))
    }

    companion object {
        const val LOG_TAG = "WhiteLabelActivity"
        const val RSS_FEED_URL = "rss_feed_url"
        private const val PREFERENCES = "WhiteLabelActivity"
        private const val FOLDER_SECTION_ENABLED = "folder_section_enabled"
        /**
         * Process-wide: it stays set across recreated activities for as long as the process lives.
         */
        private var sAnalyticsInitialized = false
        var isRSSFeedEnabled = false
        var isSingleIssueApp = false
        var isSingleIssueAppGoogle = false
        var isSingleIssueAppAmazon = false

        /**
         * JvmStatic lets Java callers write WhiteLabelActivity.logError without going through the
         * Companion object.
         */
        @JvmStatic
        fun logError(throwable: Throwable?) {
            LogUtils.e(LOG_TAG, "Error", throwable)
        }
    }
}
