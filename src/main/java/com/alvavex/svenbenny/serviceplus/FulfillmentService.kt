/*
 * Builds one Retrofit client for the backend in onCreate and routes every later request through
 * it, either directly or through the FulfillmentKit wrapper. The client has a 10 MiB OkHttp disk
 * cache and adds the brand's user agent to each request. Asynchronous requests run on the IO
 * scheduler through the private deliver extension. Their results are converted into the app's
 * pojos with the shared Gson and handed to a listener on the main thread. The app config and the
 * library are stored in fields that later calls depend on: the issue and subscription requests
 * need a library, and issue batching reads the config. A successful config fetch also uploads the
 * stored analytics events. The instance is reachable through getService only between onCreate and
 * onDestroy.
 */
package com.alvavex.svenbenny.serviceplus

import android.app.Dialog
import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Environment
import android.os.IBinder
import androidx.fragment.app.DialogFragment
import com.alvavex.fulfillmentkit.BackendService
import com.alvavex.fulfillmentkit.FulfillmentKit
import com.alvavex.fulfillmentkit.R
import com.alvavex.fulfillmentkit.model.Categories
import com.alvavex.fulfillmentkit.util.FulfillmentKitUtil
import com.alvavex.fulfillmentkit.util.UserAgentInterceptor
import com.alvavex.svenbenny.mibkit.eventsTracker.PushEventInDB
import com.alvavex.svenbenny.mibkit.utils.LogUtils
import com.alvavex.svenbenny.mibkit.utils.LoginPreferences
import com.alvavex.svenbenny.serviceplus.pojos.AppConfig
import com.alvavex.svenbenny.serviceplus.pojos.Folders
import com.alvavex.svenbenny.serviceplus.pojos.Library
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusIssue
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusSubscription
import com.alvavex.svenbenny.whitelabelapplication.BuildConfig
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.Cache
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Bound service that talks to the backend through [FulfillmentKit] and hands the results to the
 * [Listeners] callbacks on the main thread. It keeps the last app config and library.
 */
class FulfillmentService : Service() {

    /**
     * Returned by onBind to clients in the same process; its service property gives them this
     * service instance, so they call its methods directly.
     */
    inner class FulfillmentBinder : Binder() {
        val service: FulfillmentService
            get() = this@FulfillmentService
    }

    /**
     * A single binder for the service's whole life, so every bind hands out the same object.
     */
    private val mBinder = FulfillmentBinder()
    /**
     * Shared by the Retrofit converter and by every FulfillmentHelper.map call that turns the
     * kit's models into pojos.
     */
    private val mGson = Gson()
    /**
     * A copy-on-write list, so a listener can add or remove itself while forEach delivers a result
     * without a ConcurrentModificationException; addIfAbsent keeps each listener in the list once.
     */
    private val mAppConfigListeners = CopyOnWriteArrayList<Listeners.AppConfigRequestListener>()
    /**
     * Holds only the listener of the most recent library request; requestLibraryUpdate reuses it.
     */
    private var mLibraryListener: Listeners.RequestLibraryListener? = null
    /**
     * These three are assigned in onCreate; any request made before onCreate has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mCache: Cache
    private lateinit var mBackendService: BackendService
    private lateinit var mFulfillmentKit: FulfillmentKit

    /**
     * Set only by a successful app-config fetch; a failed fetch leaves the previous value in
     * place.
     */
    var mAppConfig: AppConfig? = null
        private set
    /**
     * Replaced only by a non-null library result; requestAvailableIssues and the subscription
     * requests read it.
     */
    var mLibrary: Library? = null
        private set
    val isAppConfigReceived: Boolean
        get() = mAppConfig != null
    lateinit var userAgent: String
        private set
    lateinit var storagePath: String
        private set
    /**
     * Read from LoginPreferences on every access, so the next request after a sign-in sends the
     * new token.
     */
    val sessionToken: String?
        get() = LoginPreferences(this).sessionToken

    /**
     * Neither observable is subscribed here, so the caller chooses the threads; categoriesNew
     * calls the Retrofit interface directly instead of going through FulfillmentKit.
     */
    val categories: Observable<Categories>
        get() = mFulfillmentKit.categories
    val categoriesNew: Observable<Categories>
        get() = mBackendService.categoriesNew()

    override fun onCreate() {
        super.onCreate()
        // Issues live in the external downloads folder, where the favourites look for them.
        val issues = File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: filesDir, "my_issues")
        issues.mkdirs()
        // The trailing separator lets saveMibId append an issue id directly, e.g. ".../my_issues/"
        // + "42".
        storagePath = issues.path + File.separator
        // Amazon builds identify themselves as Amazon in the user agent; every other flavor
        // reports Google Play.
        val market = if (BuildConfig.FLAVOR == "amazon") FulfillmentKitUtil.MARKET_AMAZON else FulfillmentKitUtil.MARKET_GOOGLE_PLAY
        userAgent = FulfillmentKitUtil.getUserAgent(this, getString(R.string.brand_id), getString(R.string.brand_api_key),
            BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE, FulfillmentKitUtil.getDeviceId(this), market)
        // CACHE_SIZE is 10 * 1024 * 1024 = 10,485,760 bytes; requestLibrary clears library entries
        // from this cache by URL.
        mCache = Cache(File(cacheDir, "fulfillment"), CACHE_SIZE)
        val client = OkHttpClient.Builder().cache(mCache).addInterceptor(UserAgentInterceptor(userAgent)).build()
        mBackendService = Retrofit.Builder()
            .baseUrl(getString(R.string.fulfillment_base_url))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(mGson))
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .build()
            .create(BackendService::class.java)
        mFulfillmentKit = FulfillmentKit(mBackendService)
        // Published only after every lateinit field is assigned, so getService returns either null
        // or a fully set-up service.
        sService = this
    }

    override fun onDestroy() {
        // Cleared before super.onDestroy, so getService returns null once teardown begins.
        sService = null
        super.onDestroy()
    }

    override fun onBind(intent: Intent): IBinder = mBinder

    fun addAppConfigRequestListener(listener: Listeners.AppConfigRequestListener) {
        mAppConfigListeners.addIfAbsent(listener)
    }

    fun removeAppConfigRequestListener(listener: Listeners.AppConfigRequestListener) {
        mAppConfigListeners.remove(listener)
    }

    /**
     * Fetches the app config; every registered listener, and the given one, gets the result (null
     * when the fetch fails).
     */
    fun requestAppConfig(listener: Listeners.AppConfigRequestListener?) {
        // Adding the listener to the list means it also hears every later config result until
        // removeAppConfigRequestListener is called.
        listener?.let { addAppConfigRequestListener(it) }
        mFulfillmentKit.requestApplicationConfig()
            .map { FulfillmentHelper.map(AppConfig::class.java, it, mGson) }
            .deliver({ config ->
                mAppConfig = config
                // Listeners hear the new config before the analytics upload starts; that upload
                // runs only after a successful fetch.
                mAppConfigListeners.forEach { it.onResult(config) }
                pushAnalyticsEvents()
            }, { mAppConfigListeners.forEach { it.onResult(null) } })
    }

    /**
     * Fetches the library; with forceUpdate the cached copy is dropped first. The listener is kept
     * for later [requestLibraryUpdate] calls.
     */
    fun requestLibrary(listener: Listeners.RequestLibraryListener, forceUpdate: Boolean) {
        // Stored before the fetch, so requestLibraryUpdate can repeat the request with this
        // listener even if this fetch fails.
        mLibraryListener = listener
        if (forceUpdate) {
            // The regex matches any cached URL whose path ends in the library segment or continues
            // with "/" or "?", so ".../LIBRARY" and ".../LIBRARY?x=1" are both dropped.
            FulfillmentKitUtil.removeDataFromHttpCache(mCache, ".*/" + BackendService.LIBRARY + "([/?].*)?")
        }
        // The synchronous call runs on the IO thread that deliver subscribes on. A non-2xx
        // response gives a null body, which reaches the listener as null. A network exception goes
        // to the error branch and also gives null.
        deliverLibrary(Observable.fromCallable { mBackendService.getLibraryCall(sessionToken).execute().body() }, listener, null, null)
    }

    fun requestLibraryRole(listener: Listeners.RequestLibraryListener, role: String?, dialog: Dialog?, progressDialog: DialogFragment?) {
        mLibraryListener = listener
        // Unlike requestLibrary, no cached data is cleared. The two dialogs are not used here;
        // they only pass through to the listener.
        deliverLibrary(mBackendService.getLibraryRole(role), listener, dialog, progressDialog)
    }

    /**
     * Fetches the library again for the listener of the last library request, e.g. after a push.
     */
    fun requestLibraryUpdate() {
        // Does nothing until some library request has set the listener, and it always bypasses the
        // cache.
        mLibraryListener?.let { requestLibrary(it, true) }
    }

    private fun deliverLibrary(source: Observable<out com.alvavex.fulfillmentkit.model.Library?>, listener: Listeners.RequestLibraryListener,
                               dialog: Dialog?, progressDialog: DialogFragment?) {
        // A null body stays null through this map, so the listener gets null while mLibrary keeps
        // its previous value.
        source.map { it?.let { FulfillmentHelper.map(Library::class.java, it, mGson) } }
            .deliver({ library ->
                if (library != null) {
                    mLibrary = library
                }
                listener.onResult(library, dialog, progressDialog)
            }, { listener.onResult(null, dialog, progressDialog) })
    }

    /**
     * Fetches the issues that the last library lists as available, at most
     * max_issue_request_size ids per request.
     */
    fun requestAvailableIssues(listener: Listeners.IssueRequestListener, dialog: Dialog?, progressDialog: DialogFragment?) {
        val ids = mLibrary?.available_issues
        // With no library there are no ids, so the listener fails at once on the calling thread.
        if (ids == null) {
            listener.onRequestFail(dialog, progressDialog)
            return
        }
        // For example, 25 ids and a max_issue_request_size of 10 give chunks of 10, 10 and 5.
        // Without a positive size, all ids go in one request. coerceAtLeast(1) keeps chunked from
        // throwing on an empty id list; an empty list then yields no chunks and a successful empty
        // result.
        val size = mAppConfig?.max_issue_request_size?.takeIf { it > 0 } ?: ids.size.coerceAtLeast(1)
        // concatMap sends the chunks one after another and keeps their order. toList emits only
        // after every chunk succeeds, so one failed chunk fails the whole request.
        Observable.from(ids.chunked(size))
            .concatMap { mFulfillmentKit.requestIssues(it) }
            .concatMap { Observable.from(it) }
            .map { FulfillmentHelper.map(ServicePlusIssue::class.java, it, mGson) }
            .toList()
            .deliver({ listener.onRequestSuccess(it, dialog, progressDialog) }, { listener.onRequestFail(dialog, progressDialog) })
    }

    fun requestAvailableSubscriptions(listener: Listeners.SubscriptionRequestListener) {
        requestSubscriptions(mLibrary?.available_subscription_products, listener)
    }

    fun requestActiveSubscriptions(listener: Listeners.SubscriptionRequestListener) {
        requestSubscriptions(mLibrary?.getActiveSubscriptionProducts(), listener)
    }

    private fun requestSubscriptions(ids: List<Long>?, listener: Listeners.SubscriptionRequestListener) {
        when {
            // A null id list means no library is loaded. An empty list succeeds immediately
            // without contacting the backend.
            ids == null -> listener.onRequestFail()
            ids.isEmpty() -> listener.onRequestSuccess(ArrayList())
            else -> mFulfillmentKit.requestSubscriptions(ids)
                .map { list -> list.map { FulfillmentHelper.map(ServicePlusSubscription::class.java, it, mGson) } }
                .deliver({ listener.onRequestSuccess(it) }, { listener.onRequestFail() })
        }
    }

    /**
     * Sends the events recorded in the events database, as JSON of their exposed fields, to the
     * backend; the rows it accepted are deleted, the others wait for the next app config.
     */
    private fun pushAnalyticsEvents() {
        val dao = PushEventInDB.getInstance().getDatabase(this).daoAccess()
        // The whole read, send and delete sequence runs on the IO thread through deliver, where
        // blockingGet can wait for each query.
        Observable.fromCallable {
            val app = dao.fetchAllAppEvents().blockingGet()
            val issue = dao.fetchAllIssueEvents().blockingGet()
            val vertical = dao.fetchAllVerticalEvents().blockingGet()
            // When all three tables are empty, no request is sent.
            if (app.isEmpty() && issue.isEmpty() && vertical.isEmpty()) {
                return@fromCallable
            }
            // The three keys name the lists in the JSON body; the serializer writes only the
            // fields marked with @Expose.
            val events = mapOf("app_events" to app, "issue_events" to issue, "vertical_events" to vertical)
            val json = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(events)
            // Rows are deleted only after a 2xx response. After a failed response or an exception,
            // the rows stay and are sent again after the next successful config fetch. deliver
            // logs errors and otherwise ignores them.
            if (mBackendService.pushAnalyticsEvents(RequestBody.create(MediaType.parse("application/json"), json)).execute().isSuccessful) {
                app.forEach { dao.deleteDataFromAppEvents(it.occured_at) }
                issue.forEach { dao.deleteDataFromIssueEvents(it.occured_at) }
                vertical.forEach { dao.deleteDataFromVerticalEvents(it.occured_at) }
            }
        }.deliver({}, {})
    }

    fun requestFolders(listener: Listeners.FoldersRequestListener) {
        mBackendService.getFolders()
            .map { FulfillmentHelper.map(Folders::class.java, it, mGson) }
            .deliver({ listener.onResult(it) }, { listener.onResult(null) })
    }

    fun requestCheckAccess(listener: Listeners.CheckAccessRequestListener) {
        // The listener gets null when the request fails.
        mBackendService.getAccessRevoked().deliver({ listener.onResult(it) }, { listener.onResult(null) })
    }

    fun registerGCMId(registrationId: String, listener: Listeners.RegisterGCMIdListener) {
        // A non-2xx response counts as a failure, just like a thrown error.
        mFulfillmentKit.updateRegistrationId(registrationId)
            .deliver({ if (it.isSuccessful) listener.onSuccess() else listener.onFail() }, { listener.onFail() })
    }

    fun postDownloadComplete(issueId: Long, mibId: Int, listener: Listeners.PostDownloadCompleteListener) {
        // The session token is read when the call runs. mibId is widened to Long for the backend
        // call.
        Observable.fromCallable { mBackendService.notifyDownloadCompleteCall(issueId, mibId.toLong(), sessionToken).execute() }
            .deliver({ if (it.isSuccessful) listener.onSuccess() else listener.onFail() }, { listener.onFail() })
    }

    fun postSubscriptionData(subscriptionData: RequestBody?, listener: Listeners.PostSubscriptionDataListener) {
        Observable.fromCallable { mBackendService.pushSubscriptionData(subscriptionData).execute() }
            .deliver({ if (it.isSuccessful) listener.onSuccess() else listener.onFail() }, { listener.onFail() })
    }

    /**
     * Blocking: asks the backend to verify a Google purchase; true when it accepted it.
     */
    fun verifyGooglePurchase(type: String, signedData: String, signature: String): Boolean =
        isAccepted(mFulfillmentKit.verifyGooglePurchase(type, signedData, signature))

    /**
     * Blocking: removes a Google subscription purchase from the backend; true when it did.
     */
    fun deleteGoogleSubscriptionPurchase(id: String): Boolean = isAccepted(mFulfillmentKit.cancelGoogleSubscription(id))

    fun updateAmazonPurchases(base64Updates: String): Observable<Response<Void>> =
        mFulfillmentKit.updateAmazonPurchases(base64Updates)

    fun verifyAmazonIssuePurchase(sku: String, base64Receipt: String): Observable<Response<Void>> =
        mFulfillmentKit.verifyAmazonIssuePurchase(sku, base64Receipt)

    fun verifyAmazonSubscriptionPurchase(sku: String, base64Receipt: String): Observable<Response<Void>> =
        mFulfillmentKit.verifyAmazonSubscriptionPurchase(sku, base64Receipt)

    /**
     * Keeps the id of the downloaded content in the issue's folder (mib_id.txt), where
     * SingleIssueActivity compares it with the one the app config names.
     */
    fun saveMibId(issueId: String, mibId: String) {
        // Example: storagePath ".../my_issues/" and issueId "42" give
        // ".../my_issues/42/mib_id.txt". Nothing is written unless that folder already exists.
        val dir = File(storagePath + issueId)
        if (dir.isDirectory) {
            // writeText replaces any earlier id and writes UTF-8.
            File(dir, "mib_id.txt").writeText(mibId)
        }
    }

    /**
     * Blocks the calling thread until the first response. RxJava 1 rethrows errors from toBlocking
     * as RuntimeException, and an empty observable throws NoSuchElementException, so every such
     * failure returns false.
     */
    private fun isAccepted(request: Observable<Response<Void>>): Boolean = try {
        request.toBlocking().first().isSuccessful
    } catch (e: RuntimeException) {
        LogUtils.e(LOG_TAG, "Request failed", e)
        false
    }

    /**
     * Used by every asynchronous request: work runs on the IO scheduler and both callbacks run on
     * the main thread. The Subscription is not kept, so each request runs to its end.
     */
    private fun <T> Observable<T>.deliver(onResult: (T) -> Unit, onError: (Throwable) -> Unit) {
        subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(onResult, {
                LogUtils.e(LOG_TAG, "Request failed", it)
                onError(it)
            })
    }

    companion object {
        private const val LOG_TAG = "FulfillmentService"
        private const val CACHE_SIZE = 10L * 1024 * 1024
        /**
         * Assigned at the end of onCreate and cleared in onDestroy.
         */
        private var sService: FulfillmentService? = null

        fun getService(): FulfillmentService? = sService
    }
}
