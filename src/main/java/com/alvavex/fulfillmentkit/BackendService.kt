/*
 * Declares the backend's HTTP endpoints for Retrofit, most of them twice. One form returns an
 * RxJava Observable that runs when subscribed; the other returns a Call that the caller executes
 * or enqueues itself. Paths are relative strings assembled from the companion constants, so
 * changing a constant moves every endpoint built on it. Read-only GETs share one Cache-Control
 * header, while writes send maps or raw RequestBody payloads. Responses typed Void expose only
 * status and headers.
 */
package com.alvavex.fulfillmentkit

import com.alvavex.fulfillmentkit.apicontrol.model.PublicationReport
import com.alvavex.fulfillmentkit.apicontrol.model.ReportResponse
import com.alvavex.fulfillmentkit.apicontrol.model.UserReport
import com.alvavex.fulfillmentkit.model.ApplicationConfig
import com.alvavex.fulfillmentkit.model.Categories
import com.alvavex.fulfillmentkit.model.CheckAccess
import com.alvavex.fulfillmentkit.model.Folders
import com.alvavex.fulfillmentkit.model.Issue
import com.alvavex.fulfillmentkit.model.Languages
import com.alvavex.fulfillmentkit.model.Library
import com.alvavex.fulfillmentkit.model.Subscription
import com.alvavex.fulfillmentkit.model.SubscriptionPurchased
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import rx.Observable

/**
 * Stops Kotlin from emitting wildcard types in the generated signatures, so parameters such as
 * Map<String, Any> reach Retrofit and its converters as Map<String, Object>.
 */
@JvmSuppressWildcards
interface BackendService {
    /**
     * Literal path purchases/delete, the same address cancelGoogleSubscriptionCall builds from
     * PURCHASES; the map is serialized as the request body by the Retrofit converter.
     */
    @POST("purchases/delete")
     fun cancelGoogleSubscription(@Body id: Map<String, Any>): Observable<Response<Void>>

    /**
     * Shares config/check_access with getAccessRevokedCall; because this Observable wraps the
     * parsed body rather than Response, a non-2xx status arrives as an error instead of a value.
     */
    @GET(ACCESS_REVOKED) @Headers(CACHE_CONTROL)
    fun getAccessRevoked(): Observable<CheckAccess>

    @GET(APP_CONFIG) @Headers(CACHE_CONTROL)
    fun getApplicationConfig(): Observable<ApplicationConfig>

    //begins feed related calls
    @GET(FOLDERS) @Headers(CACHE_CONTROL)
    fun getFolders(): Observable<Folders>
//end feeds related calls
    /**
     * Fetch one or many issues. This supports a comma delimited list of ids
     * or a single issue id.
     */
    @GET(ISSUES + "/{ids}") @Headers(CACHE_CONTROL)
    fun getIssues(@Path(value = "ids", encoded = true) commaDelimitedIssueIds: String): Observable<Collection<Issue>>

    /**
     * Fetch the user library.
     */
    @GET(LIBRARY) @Headers(CACHE_CONTROL)
    fun getLibrary(@Query(SESSION_TOKEN) sessionToken: String): Observable<Library>

    /**
     * Fetch the library for the given role.
     */
    @GET(LIBRARY_ROLE) @Headers(CACHE_CONTROL)
    fun getLibraryRole(@Path(ROLE) role: String?): Observable<Library>

    /**
     * Resolves to device/receipt/subscription?productId=...; a null product id drops the query
     * parameter entirely, since Retrofit skips null query values.
     */
    @GET(SUBSCRIPTION_PURCHASED_DETAILS)@Headers(CACHE_CONTROL)
    fun getSubscriptionDetailsCall(@Query(SUBSCRIPTION_PRODUCT_ID) subscriptionProductId:String?):
            Call<SubscriptionPurchased>
    /**
     * Fetch one or many subscriptions. This supports a comma delimited list of ids
     * or a single subscription id.
     */
    @GET(SUBSCRIPTION + "_products/{ids}") @Headers(CACHE_CONTROL)
    fun getSubscriptions(@Path(value = "ids", encoded = true) commaDelimitedProductIds: String): Observable<Collection<Subscription>>
//start categories
    @GET("categories") @Headers(CACHE_CONTROL)
    fun categories(): Observable<Categories>
    /**
     * Returns the same Categories type as categories(), fetched from categories/new and cached
     * under the same header.
     */
    @GET("categories/new") @Headers(CACHE_CONTROL)
    fun categoriesNew(): Observable<Categories>
    //end categories
    //start languages
    @GET("languages") @Headers(CACHE_CONTROL)
    fun languages(): Observable<Languages>

    /**
     * Carries no cache header, unlike the surrounding GETs; a null initialLaunch omits
     * initial_launch from the query, while session_token is always sent.
     */
    @GET(MY_ACCOUNT)
    fun myAccount(
            @Query(INITIAL_LAUNCH) initialLaunch: Int?,
            @Query(SESSION_TOKEN) sessionToken: String): Observable<Response<Void>>

    /**
     * Expands the template with both ids and the token, e.g. issue 42 and mib 7 give
     * issues/42/mibs/7/download_complete?session_token=....
     */
    @POST(ISSUES + "/{issue_id}/mibs/{mib_id}/download_complete")
    fun notifyDownloadComplete(
            @Path("issue_id") issueId: Long,
            @Path("mib_id") mibId: Long,
            @Query(SESSION_TOKEN) sessionToken: String): Observable<Response<Void>>

    /**
     * PUT to device with the map as body; the Call twin takes a HashMap instead of a Map but
     * targets the same path.
     */
    @PUT(DEVICE)
    fun updateRegistrationId(@Body id: Map<String, Any>): Observable<Response<Void>>

    /**
     * From here the Call variants mirror the Observable methods above: nothing is sent until
     * execute or enqueue, and each Call object runs only once, so it must be cloned to retry.
     */
    @POST(PURCHASES+"/delete")
    fun cancelGoogleSubscriptionCall(@Body id: MutableMap<String, Any>): Call<Void>

    @GET(ACCESS_REVOKED) @Headers(CACHE_CONTROL)
    fun getAccessRevokedCall(): Call<CheckAccess>

    @GET(APP_CONFIG) @Headers(CACHE_CONTROL)
    fun getApplicationConfigCall(): Call<ApplicationConfig>

    //begins feed related calls
    @GET(FOLDERS) @Headers(CACHE_CONTROL)
    fun getFoldersCall(): Call<Folders>
//end feeds related calls



    /**
     * Fetch the user library.
     */
    @GET(LIBRARY) @Headers(CACHE_CONTROL)
    fun getLibraryCall(@Query(SESSION_TOKEN) sessionToken: String?): Call<Library>

    /**
     * Fetch the library for the given role.
     */
    @GET(LIBRARY_ROLE) @Headers(CACHE_CONTROL)
    fun getLibraryRoleCall(@Path(ROLE) role: String?): Call<Library>

    /**
     * Fetch one or many subscriptions. This supports a comma delimited list of ids
     * or a single subscription id.
     */
    @GET(SUBSCRIPTION + "_products/{ids}") @Headers(CACHE_CONTROL)
    fun getSubscriptionsCall(@Path(value = "ids", encoded = true) commaDelimitedProductIds: String): Call<Collection<Subscription>>

    @GET(MY_ACCOUNT)
    fun myAccountCall(
            @Query(INITIAL_LAUNCH) initialLaunch: Int?,
            @Query(SESSION_TOKEN) sessionToken: String): Call<Void>

    @POST(ISSUES + "/{issue_id}/mibs/{mib_id}/download_complete")
    fun notifyDownloadCompleteCall(
            @Path("issue_id") issueId: Long,
            @Path("mib_id") mibId: Long,
            @Query(SESSION_TOKEN) sessionToken: String?): Call<Void>

    @PUT(DEVICE)
    fun updateRegistrationIdCall(@Body id: HashMap<String, Any>): Call<Void>

    /*
    * Supports a comma delimited list of ids
    * */
    @GET(ISSUES + "/{ids}") @Headers(CACHE_CONTROL)
    fun getIssuesCall(@Path(value = "ids", encoded = true) commaDelimitedSkuIssueIds: String): Call<Collection<Issue>>

    /**
     * The declared Content-Type replaces whatever media type the RequestBody carries, so callers
     * hand over JSON already serialized; the next two methods also state a utf-8 charset.
     */
    @Headers("Content-Type: application/json")
    @POST("events")
    fun pushAnalyticsEvents(@Body trackedData:RequestBody):Call<Void>
    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("subscription_details")
    fun pushSubscriptionData(@Body subsData: RequestBody?):Call<Void>
    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("social_logins")
    fun pushUserSocialLoginData(@Body userData: RequestBody?):Call<Void>





    /**
     * Resolves to markets/amazon/update_purchases/updates; FulfillmentKit sends a one-entry map
     * under the key updates.
     */
    @POST(AMAZON + "/" + UPDATE + "/updates")
    fun updateAmazonPurchases(@Body updates: Map<String, Any>): Observable<Response<Void>>

    @POST(AMAZON + "/" + UPDATE + "/updates")
    fun updateAmazonPurchasesCall(@Body updates: Map<String, Any>): Call<Void>

    /**
     * The sku is inserted without encoding, so it must already be URL-safe; for example sku abc
     * gives markets/amazon/purchase/issue/abc.
     */
    @POST(AMAZON + "/" + PURCHASE + "/issue/{sku}")
    fun verifyAmazonIssuePurchase(
            @Path(value = "sku", encoded = true) sku: String,
            @Body receipt: Map<String, Any>): Observable<Response<Void>>

    @POST(AMAZON + "/" + PURCHASE + "/issue/{sku}")
    fun verifyAmazonIssuePurchaseCall(
            @Path(value = "sku", encoded = true) sku: String,
            @Body receipt: Map<String, Any>): Call<Void>

    /**
     * Takes the same receipt body as the issue variant, posted under
     * markets/amazon/purchase/subscription/{sku}.
     */
    @POST(AMAZON + "/" + PURCHASE + "/subscription/{sku}")
    fun verifyAmazonSubscriptionPurchase(
            @Path(value = "sku", encoded = true) sku: String,
            @Body receipt: Map<String, Any>): Observable<Response<Void>>

    @POST(AMAZON + "/" + PURCHASE + "/subscription/{sku}")
    fun verifyAmazonSubscriptionPurchaseCall(
            @Path(value = "sku", encoded = true) sku: String,
            @Body receipt: Map<String, Any>): Call<Void>

    /**
     * Posts to purchases itself; cancellation uses the purchases/delete sub-path.
     */
    @POST(PURCHASES)
    fun verifyGooglePurchase(@Body receipt: Map<String, Any>): Observable<Response<Void>>

    @POST(PURCHASES)
    fun verifyGooglePurchaseCall(@Body receipt: MutableMap<String, Any>): Call<Void>


    /**
     * The leading slash makes Retrofit resolve this against the host root, discarding any path in
     * the base URL; both report methods share this address and differ only in body type.
     */
    @POST("/v8/reports")
    fun publication_reports ( @Body publication_reports : PublicationReport ) : Call<ReportResponse>

    @POST("/v8/reports")
    fun user_reports ( @Body user_reports : UserReport ) : Call<ReportResponse>


    companion object {
        const val ACCESS_REVOKED = "config/check_access"
        const val APP_CONFIG = "config"
        const val AMAZON = "markets/amazon"
        // Standard HTTP directives: a response may be reused for 300 seconds, and a cache may
        // answer with one up to 86400 seconds (one day) stale.
        const val CACHE_CONTROL = "Cache-Control: public, max-age=300, s-maxage=300, max-stale=86400"
        const val DELETE = "delete"
        const val DEVICE = "device"
        const val ENTITLEMENT = "issue"
        const val EVENTS = "events"
        const val FOLDERS = "folders"
        const val INITIAL_LAUNCH = "initial_launch"
        const val ISSUES = "issues"
        const val LIBRARY = "library"
        const val ROLE = "role"
        // Evaluates to library/{role}, a template whose placeholder getLibraryRole and
        // getLibraryRoleCall fill through @Path(ROLE).
        const val LIBRARY_ROLE = LIBRARY+"/{"+ROLE+"}"
        const val MY_ACCOUNT = "my_account"
        const val PURCHASE = "purchase"
        const val PURCHASES = "purchases"
        const val SCREEN_NAME = "screen_name"
        const val SESSION_TOKEN = "session_token"
        const val SOCIAL_LOGIN="social_logins"
        const val SUBSCRIPTION = "subscription"
        const val SUBSCRIPTION_PURCHASED_DETAILS="device/receipt/subscription"
        // Evaluates to subscription_details and subscription_products, matching paths written out
        // above.
        const val SUBSCRIPTION_DETAIL = SUBSCRIPTION+"_details"
        const val SUBSCRIPTION_PRODUCT_ID="productId"
        const val SUBSCRIPTION_PRODUCTS = SUBSCRIPTION+"_products"

        const val USERS_SHOW = "users/show.json"
        const val UPDATE = "update_purchases"


    }
}
