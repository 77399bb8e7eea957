/*
 * Groups the callback interfaces through which asynchronous requests report back, one per kind of
 * request. Single-method listeners receive a nullable result, so implementations must handle null.
 * Paired listeners split failure from success; most failure callbacks take no arguments, while
 * success callbacks carry a parsed list, a response code or a verified flag.
 */
package com.alvavex.svenbenny.serviceplus

import android.app.Dialog
import androidx.fragment.app.DialogFragment
import com.alvavex.svenbenny.serviceplus.pojos.AppConfig
import com.alvavex.fulfillmentkit.model.CheckAccess
import com.alvavex.svenbenny.serviceplus.pojos.Folders
import com.alvavex.svenbenny.serviceplus.pojos.Library
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusIssue
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusSubscription

@Deprecated(message = "")
class Listeners {

  @Deprecated(message = "")
  interface RequestLibraryListener{
    /**
     * The dialog parameters default to null, so callers may leave them out; overrides cannot
     * restate these defaults and inherit them from here.
     */
    fun onResult(library : Library?, dialog: Dialog? = null, progressDialog : DialogFragment?= null)
  }

  @Deprecated(message = "")
  interface AppConfigRequestListener{
    fun onResult(appConfig : AppConfig?)
  }

  @Deprecated(message = "")
  interface FoldersRequestListener{
    fun onResult(folders: Folders?)
  }

  @Deprecated(message = "")
  interface CheckAccessRequestListener{
    fun onResult(checkAccess : CheckAccess?)
  }

  @Deprecated(message = "")
  interface IssueRequestListener{
    /**
     * Failure and success both carry the same optional dialog and progress dialog, so the
     * implementation receives them on either path.
     */
    fun onRequestFail(dialog : Dialog? = null, progressDialog : DialogFragment?= null)

    fun onRequestSuccess(resultList: List<ServicePlusIssue>, dialog : Dialog? = null, progressDialog : DialogFragment?= null)
  }

  @Deprecated(message = "")
  interface AmazonPurchaseIssueListener{
    fun onRequestFail()

    fun onRequestSuccess(responseCode : Int)
  }

  @Deprecated(message = "")
  interface AmazonUpdateListener{
    fun onRequestFail()

    fun onRequestSuccess(responseCode : Int)
  }

  @Deprecated(message = "")
  interface SubscriptionRequestListener{
    fun onRequestFail()

    fun onRequestSuccess(resultList: List<ServicePlusSubscription>)
  }

  @Deprecated(message = "")
  interface VerifyGooglePurchaseListener{
    fun onRequestFail()

    fun onRequestSuccess(verified : Boolean)
  }

  @Deprecated(message = "")
  interface RegisterGCMIdListener{
    fun onFail()

    fun onSuccess()
  }

  @Deprecated(message = "")
  interface PostUserSocialLoginDataListener{
    fun onFail()

    fun onSuccess()
  }

  @Deprecated(message = "")
  interface PostDownloadCompleteListener{
    fun onFail()

    fun onSuccess()
  }

  @Deprecated(message = "")
  interface PostSubscriptionDataListener{
    fun onFail()

    fun onSuccess()
  }

  /**
   * A single no-argument update hook, and the only interface here without a deprecation mark.
   */
  interface UpdateUI{
    fun update()
  }
}
