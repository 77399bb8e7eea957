/*
 * Wraps BackendService in a smaller Observable-only API. Callers pass plain strings or id
 * collections, and each method builds the request map or path string the endpoint expects before
 * delegating. The returned Observables make no request until a subscriber attaches. Methods that
 * need the user session read the mutable sessionToken, which must be assigned first.
 */
package com.alvavex.fulfillmentkit

import android.annotation.SuppressLint
import com.alvavex.fulfillmentkit.model.ApplicationConfig
import com.alvavex.fulfillmentkit.model.Categories
import com.alvavex.fulfillmentkit.model.Issue
import com.alvavex.fulfillmentkit.model.Library
import com.alvavex.fulfillmentkit.model.Subscription
import com.alvavex.fulfillmentkit.util.FulfillmentKitUtil
import retrofit2.Response
import rx.Observable

class FulfillmentKit(private val mBackendService: BackendService) {

    /**
     * Read by requestLibrary and notifyDownloadComplete, both forcing it with !!, so calling
     * either while it is null throws NullPointerException before any request is built.
     */
    var sessionToken: String?=null
@SuppressLint("CheckResult")
fun cancelGoogleSubscription(id:String): Observable<Response<Void>> {
    // Each body is a one-entry map sized for its single key; the key is the field the server
    // reads, here google_subscription_id holding id.
    return mBackendService.cancelGoogleSubscription(HashMap<String,Any>(1).apply { put("google_subscription_id",id) })
}

fun updateAmazonPurchases(base64Updates: String): Observable<Response<Void>> {
    return mBackendService.updateAmazonPurchases(HashMap<String,Any>(1).apply { put("updates",base64Updates) })
}
@SuppressLint("CheckResult")
fun updateRegistrationId(registrationId: String): Observable<Response<Void>> {
    return mBackendService.updateRegistrationId(HashMap<String,Any>(1).apply { put("registration_id",registrationId) })
}
fun verifyAmazonIssuePurchase(sku: String, base64Receipt: String): Observable<Response<Void>> {
    return mBackendService.verifyAmazonIssuePurchase(sku, HashMap<String,Any>(1).apply { put("receipt",base64Receipt) })
}
fun verifyAmazonSubscriptionPurchase(sku: String, base64Receipt: String): Observable<Response<Void>> {
    return mBackendService.verifyAmazonSubscriptionPurchase(sku, HashMap<String,Any>(1).apply { put("receipt",base64Receipt) })
}
@SuppressLint("CheckResult")
fun verifyGooglePurchase(type: String, signedData: String, signature: String): Observable<Response<Void>> {
    // Three keys, so the map starts with capacity 3; type, signedData and signature go to
    // purchase_type, google_receipt and google_signature.
    return mBackendService.verifyGooglePurchase(HashMap<String,Any>(3).apply {
        put("purchase_type",type   )
        put("google_receipt", signedData   )
        put("google_signature", signature   )
    })


}

    /**
     * Fetch a listing of categories.
     *
     * @return the [Categories] response.
     */
    val categories: Observable<Categories>
        get() = mBackendService.categories()
fun notifyDownloadComplete(issueId: Long, mibId: Int): Observable<Response<Void>> {
    // mibId widens from Int to Long to match the path parameter, e.g. 7 becomes 7L.
    return mBackendService.notifyDownloadComplete(issueId, mibId.toLong(), sessionToken!!)
}
fun requestApplicationConfig(): Observable<ApplicationConfig> {
    return mBackendService.getApplicationConfig()
}

fun requestIssues(ids: Collection<Long>): Observable<Collection<Issue>> {
    // The id collection is joined by FulfillmentKitUtil into the single string that fills the
    // encoded {ids} path segment.
    return mBackendService.getIssues(FulfillmentKitUtil.getCommaSeparatedList(ids))
}
fun requestLibrary(): Observable<Library> {
    return mBackendService.getLibrary(sessionToken!!)
}

fun requestSubscriptions(ids: Collection<Long>): Observable<Collection<Subscription>> {
    return mBackendService.getSubscriptions(FulfillmentKitUtil.getCommaSeparatedList(ids))
}



}
