/*
 * Handles the result of an app configuration request for WhiteLabelActivity: the result goes to
 * the activity first, and the listener then unregisters itself from the fulfillment service. On a
 * null result it closes any showing progress dialog, shows an error toast and may run the
 * single-issue start check. Otherwise it walks the activity through several steps in order: rating
 * prompt, folder state, OAuth, downloads, analytics, live windows, RSS or logout visibility and
 * the start-in checks. Last, it stores the logout settings and releases the orientation lock.
 */
package com.alvavex.svenbenny.whitelabelapplication

import android.widget.Toast
import com.alvavex.fulfillmentkit.apicontrol.preferences.SharedPrefManager
import com.alvavex.svenbenny.applib.AlvaVexActivity
import com.alvavex.svenbenny.serviceplus.Listeners
import com.alvavex.svenbenny.serviceplus.pojos.AppConfig
import com.alvavex.svenbenny.whitelabelapplication.events.OpenRssFeed
import de.greenrobot.event.EventBus

internal class AppConfigResultListener(private val activity: WhiteLabelActivity) : Listeners.AppConfigRequestListener {

    override fun onResult(appConfig: AppConfig?) {
        activity.appConfigReceived(appConfig)
        // The listener removes itself after one result, so it must be added again for every new
        // request. The !! throws if mFulfillmentBinder is null when the result arrives.
        activity.mFulfillmentBinder!!.service.removeAppConfigRequestListener(this)
        if (appConfig == null) {

            if (activity.progressDialog != null) {
                if (activity.progressDialog!!.isShowing) {
                    activity.progressDialog!!.dismiss()
                    // Orientation is unlocked only when a showing dialog was actually dismissed.
                    activity.unlockScreenOrientation()
                }
            }
            Toast.makeText(activity.applicationContext, R.string.unable_to_fetch_appconfig, Toast.LENGTH_LONG).show()
            if (activity.applicationContext.resources.getBoolean(R.bool.should_show_at_every_launch)) {
            } else {
                // The single-issue check runs here only when should_show_at_every_launch is false.
                activity.checkSingleIssueForStartIn()
            }
            return
        }
        activity.checkRateReviewPop(appConfig)
        // The folder flag comes from the service's stored mAppConfig, not from the appConfig
        // argument. It is kept on the activity and also passed to saveFolderSectionEnabledState.
        activity.isFolderSectionEnabled = activity.mFulfillmentBinder!!.service.mAppConfig!!.isFolderSectionEnabled
        activity.saveFolderSectionEnabledState(activity.isFolderSectionEnabled)

        if (activity.resources.getBoolean(R.bool.app_enable_oauth) || activity.resources.getBoolean(R.bool.app_enable_open_id)) {
            // The OAuth check starts only when no OAuth URL exists yet, the manager is not paused
            // and no pull-to-refresh has been flagged. A refresh therefore does not start it
            // again.
            if (ManageOAuth.getInstance(activity.applicationContext).oAuthUrl() == null && !ManageOAuth.getInstance(activity.applicationContext).isPauseState && !AlvaVexActivity.PULLTOREFRESH_CALLED) {
                ManageOAuth.getInstance(activity.applicationContext).saveOAuthDetails()
                ManageOAuth.getInstance(activity.applicationContext).checkOAuth(activity)
            }
        }

        // Makes Android rebuild the options menu so its items reflect the new configuration.
        activity.invalidateOptionsMenu()
        activity.checkPendingDownloadComplete()
        activity.checkForDownloadedMibs()
        activity.initAnalytics()
        activity.showLiveWindows()

        // A static field, so its value is shared by every WhiteLabelActivity instance.
        WhiteLabelActivity.isRSSFeedEnabled = appConfig.isRssFeedEnabled
        if (WhiteLabelActivity.isRSSFeedEnabled) {
            activity.showRSSFeed()
            // The feed URL is set only once. Later results keep the first URL and post no further
            // OpenRssFeed event.
            if (activity.isRSSFeedURL == null) {
                activity.isRSSFeedURL = appConfig.rssFeedUrl
                if (activity.resources.getBoolean(R.bool.brand_enable_new_ui)) {
                    EventBus.getDefault().post(OpenRssFeed(activity.isRSSFeedURL))
                }
            }
        } else {
            // When RSS is off, social sign-in needs the FCM, social sign-in and Facebook or Google
            // flags, and logout shows only if Firebase has a signed-in user.
            if (activity.resources.getBoolean(R.bool.fcm_json_enabled) && activity.resources.getBoolean(R.bool.brand_enable_social_sign_in)
                    && (activity.resources.getBoolean(R.bool.enable_facebook_sign_in) || activity.resources.getBoolean(R.bool.enable_google_sign_in))) {

                if (activity.fireBaseAuth.currentUser != null) {
                    activity.showLogout()
                }
            } else if (activity.resources.getBoolean(R.bool.app_enable_oauth) || activity.resources.getBoolean(R.bool.app_enable_open_id)) {
                // For OAuth or OpenID, logout shows when either stored access token exists.
                // Otherwise it shows when the role is "Public" in any case, so "PUBLIC" also
                // matches.
                if (SharedPrefManager.getInstance(activity.applicationContext).oAuth.access_token != null || SharedPrefManager.getInstance(activity.applicationContext).openIdOAuth.access_token != null) {
                    activity.showLogout()
                } else if (ManageOAuth.getInstance(activity.applicationContext).oAuthUserRole() != null) {
                    if (ManageOAuth.getInstance(activity.applicationContext).oAuthUserRole().equals("Public", ignoreCase = true)) {
                        activity.showLogout()
                    }
                }
            }
        }

        // Single-issue Amazon or Google apps skip checkStartIn.
        if (activity.applicationContext.resources.getBoolean(R.bool.should_show_at_every_launch)) {
            if (WhiteLabelActivity.isSingleIssueAppAmazon || WhiteLabelActivity.isSingleIssueAppGoogle) {

            } else {
                activity.checkStartIn()
            }
        } else {
            activity.checkSingleIssueForStartIn()
        }
        if (activity.mFulfillmentBinder!!.service.mAppConfig != null) {
            activity.mLogoutPreferences!!.saveLogoutEnabled(activity.mFulfillmentBinder!!.service.mAppConfig!!.isLogoutEnabled)
            activity.mLogoutPreferences!!.saveLogoutType(activity.mFulfillmentBinder!!.service.mAppConfig!!.logoutType)
            // Orientation is unlocked here when no dialog exists or none is showing. A showing
            // dialog is handled by the next block, which dismisses it and then unlocks.
            if (activity.progressDialog != null) {
                if (!activity.progressDialog!!.isShowing) {
                    activity.unlockScreenOrientation()
                }
            } else {
                activity.unlockScreenOrientation()
            }
        }
        if (activity.progressDialog != null) {
            if (activity.progressDialog!!.isShowing) {
                activity.progressDialog!!.dismiss()
                activity.unlockScreenOrientation()
            }
        }

    }

}
