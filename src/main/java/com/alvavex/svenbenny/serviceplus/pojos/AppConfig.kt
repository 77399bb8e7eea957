/*
 * Holds an application configuration as a tree of nested settings objects and exposes it mostly
 * through flat, read-only derived properties. The top-level fields hold scalar flags, limits and
 * URL templates that can be read from outside but only assigned inside the class. Each nested
 * class groups one feature's settings: logout, single issue, credentials, live windows,
 * advertising, integrations, sharing, subscription or rate review. The derived properties at the
 * end read through to those nested objects. Some of them fall back to 0, false or null when a
 * section is null, while others dereference with !! and throw NullPointerException when their
 * section is missing.
 */
package com.alvavex.svenbenny.serviceplus.pojos

/**
 * @deprecated Use {@link com.alvavex.fulfillmentkit.model.ApplicationConfig} instead.
 */
@Deprecated("Use {@link com.alvavex.fulfillmentkit.model.ApplicationConfig} instead.")
class AppConfig {
    /**
     * Top-level flags and limits start as false or 0 and can only be assigned from inside this
     * class.
     */
    var enable_oauth: Boolean = false
        private set
    private var isUpToDate: Boolean = false
    var test_device: Boolean = false
        private set
    var progressive_download: Boolean = false
        private set
    var inclusive_issue_id: Int = 0
        private set
    var max_issue_request_size: Int = 0
        private set
    /**
     * Nested sections are private and nullable. They are reached only through the derived
     * properties below, and each property decides for itself whether a missing section is
     * tolerated or throws.
     */
    private var logout: Logout? = null
    var preview_enabled: Boolean = false
        private set
    private var folder_section: FolderSection? = null
    private var rss_feed: RSSFeed? = null
    private var single_issue: SingleIssue? = null
    private var oauth_credentials: OauthCredentials? = null
    private var ceramics_credentials: SalesForceOpenIdCredentials? = null
    private var oauth_openid_credentials: OauthOpenIdCredentials? = null
    /**
     * Read only through liveWindowData, which hands out copies rather than these instances.
     */
    private var live_windows: List<LiveWindow>? = null
    private var subscription_api: SubscriptionApi? = null
    private var advertisement: Advertisement? = null
    private var integrations: Integrations? = null
    private var sharing: Sharing? = null
    private var android_rate_review: RateReview? = null
    var issue_image_url_template: String? = null
        private set
    var folder_image_url_template: String? = null
        private set
    var subscription_image_url_template: String? = null
        private set
    var forgotten_password_url: String? = null
        private set


    /**
     * Backs ceramics_credentials and the salesForceOpenId* properties. Every field is nullable,
     * and each of those properties yields null when the whole group is absent.
     */
    class SalesForceOpenIdCredentials{
        var base_url: String? = null
        var client_id: String? = null
        var client_secret: String? = null
        var password: String? = null
        var token_url: String? = null
        var userinfo_url: String? = null
        var username: String? = null
        var redirect_uri: String? = null
        var launch_url: String? = null
        var logout_url: String? = null
        var error_message: String? = null
    }


    /**
     * Read by the openId* properties and by testRole and testRoleCodes. Every one of them yields
     * null when the whole group is absent.
     */
    class OauthOpenIdCredentials {
        var openid_launch_url: String? = null
        var openid_base_url: String? = null
        var openid_client_id: String? = null
        var openid_token_url: String? = null
        var openid_userinfo_url: String? = null
        var openid_role_api_url: String? = null
        var openid_redirect_uri: String? = null
        var openid_logout_url: String? = null
        var test_role_string: String? = null
        var test_role_codes: ArrayList<String>? = null
    }

    /**
     * Backs clientId, clientSecret, baseUrl, redirectUri and entireUrl, each of which is null when
     * this group is absent.
     */
    class OauthCredentials {
        var base_url: String? = null
        var client_id: String? = null
        var client_secret: String? = null
        var redirect_uri: String? = null
        var entire_url: String? = null
    }

    /**
     * Defaults differ by field: content_type starts as "mib" and title starts non-null. The
     * single_issue_* properties return null for both only when the section itself is absent, and 0
     * or false for the numeric and flag fields in that case.
     */
    class SingleIssue {
        var id: Long = 0
        var content_url: String? = null
        var content_type: String? = "mib"
        var title: String? = ""
        var content_id: Long = 0
        var enable_mib_read_backwards: Boolean = false
    }

    class RSSFeed {
        var enabled: Boolean = false
        var feed_url: String? = null
    }

    /**
     * Has a no-argument constructor, which liveWindowData uses to build copies, and a full
     * constructor that takes non-null values for all six fields.
     */
    class LiveWindow {
        var name: String? = null
        var live_window_width: Int = 0
        var live_window_height: Int = 0
        var live_url: String? = null
        var live_show_external_browser_button: Boolean = false
        var tag_name: String? = null

        constructor(){
        }

        constructor(
                name: String,
                live_window_width: Int,
                live_window_height: Int,
                live_url: String,
                live_show_external_browser_button:Boolean,
                tag_name: String) {
            this.name = name
            this.live_window_width = live_window_width
            this.live_window_height = live_window_height
            this.live_url = live_url
            this.live_show_external_browser_button = live_show_external_browser_button
            this.tag_name = tag_name
        }
    }

    /**
     * logoutType and isLogoutEnabled return these fields as stored, and both throw when this
     * section is absent.
     */
    class Logout {
        var enabled: Boolean = false
        var logout_type: Int = 0
    }

    class FolderSection {
        var enabled: Boolean = false
    }

    /**
     * adcolony may be null, in which case the adColony* properties return null. A null
     * Advertisement section makes them throw instead.
     */
    class Advertisement {
        var adcolony: AdColony? = null
        var interstitial_frequency: String? = null
    }

    class AdColony {
        var app_id: String? = null
        var zone_id: String? = null
    }

    /**
     * Each member may be null. googleAnalyticsKey, flurryKey and omnitureKey tolerate a null
     * member, but the tapjoy* properties, omnitureTrackingServer and
     * isOmnitureOfflineReportingEnabled do not. All of them need integrations itself to be
     * non-null.
     */
    class Integrations {
        var google: GoogleAnalytics? = null
        var flurry: Flurry? = null
        var omniture: Omniture? = null
        var tapjoy:TapJoy? = null
        var fiksu: Fiksu? = null
    }

    //client specific
    class GoogleAnalytics {
        var key: String? = null
    }

    class Flurry {
        var key: String? = null
    }

    class Omniture {
        var key: String? = null
        var tracking_server: String? = null
        var offline_reporting: Boolean = false
    }


    /**
     * Has no fields, so only its presence matters: isFiksuEnabled is true exactly when
     * integrations.fiksu is non-null.
     */
    class Fiksu{
    }

    class TapJoy{
        var key: String? = null
        var secret: String? = null
        var zactionid: String? = null
    }

    /**
     * Backs sharingUrl, isSharingEnabled and isPrintEnabled, all of which throw when this section
     * is absent.
     */
    class Sharing {
        var enabled: Boolean = false
        var print_enabled: Boolean = false
        var url: String? = null
    }

    /**
     * state drives isSubscriptionApiEnabled. Any value other than the exact string "inactive",
     * including null, counts as enabled.
     */
    class SubscriptionApi {
        var state: String? = null
        var promotion: Promotion? = null
        var my_account_view: MyAccountView? = null
    }

    /**
     * Each field is read through subscription_api.my_account_view, so both levels must be present.
     */
    class MyAccountView{
        var url: String? = null
        var width: Int = 0
        var height: Int = 0
        var initial_launch:Boolean=false
    }

    class Promotion {
        var code: String? = null
        var message: String? = null
    }

    /**
     * Read by the rateReview* properties, which return 0 or false when this section is absent
     * instead of throwing.
     */
    class RateReview {
        var enabled: Boolean = false
        var minimum_days: Int = 0
        var app_use_count: Int = 0
        var app_event_count: Int = 0
    }

    /**
     * Returns null when live_windows is null, an empty list when it is empty, and otherwise a new
     * list of fresh LiveWindow copies in the same order. Callers can therefore modify the result
     * or its entries without touching the stored ones. Example: two stored entries, the second
     * with tag_name null, yield two copies tagged with the first entry's tag and "Live".
     */
    val liveWindowData: List<LiveWindow>?
        get() {

            // The list is created exactly when live_windows is non-null, and the loop below tests
            // the same field, which is what the !! on add relies on.
            val liveWindowList: ArrayList<LiveWindow>? = if (null != live_windows) ArrayList() else null

            if (null != live_windows) {
                for (liveWindow in live_windows!!) {
                    val live = LiveWindow()
                    live.name = liveWindow.name
                    live.live_window_width = liveWindow.live_window_width
                    live.live_window_height = liveWindow.live_window_height
                    live.live_url = liveWindow.live_url
                    live.live_show_external_browser_button = liveWindow.live_show_external_browser_button
                    // tag_name is carried over, with the default "Live" when the entry has none.
                    live.tag_name = liveWindow.tag_name ?: "Live"
                    liveWindowList!!.add(live)
                }
            }
            return liveWindowList
        }

    /**
     * Throws if subscription_api is absent, and returns null if only state is unset.
     */
    val subscriptionApiState: String?
        get() = subscription_api!!.state

    val adColonyAppId: String?
        get() = if (advertisement!!.adcolony != null) advertisement!!.adcolony!!.app_id else null

    /**
     * An absent rate-review section reads as 0 here, as it does for the event count and minimum
     * days below.
     */
    val rateReviewAppUseCount: Int
        get() = if (null != android_rate_review) android_rate_review!!.app_use_count else 0

    /**
     * All three tapjoy properties need both integrations and integrations.tapjoy to be present.
     */
    val tapjoyKey: String?
        get() = integrations!!.tapjoy!!.key

    val tapjoySecret: String?
        get() = integrations!!.tapjoy!!.secret

    val tapjoyActionId: String?
        get() = integrations!!.tapjoy!!.zactionid

    val googleAnalyticsKey: String?
        get() = if (integrations!!.google != null) integrations!!.google!!.key else null

    val rateReviewAppEventCount: Int
        get() = if (null != android_rate_review) android_rate_review!!.app_event_count else 0

    val rateReviewMinDays: Int
        get() = if (null != android_rate_review) android_rate_review!!.minimum_days else 0

    val rssFeedUrl: String?
        get() = if (null != rss_feed) rss_feed!!.feed_url else null

    val flurryKey: String?
        get() = if (integrations!!.flurry != null) integrations!!.flurry!!.key else null

    val omnitureKey: String?
        get() = if (integrations!!.omniture != null) integrations!!.omniture!!.key else null

    val omnitureTrackingServer: String?
        get() = integrations!!.omniture!!.tracking_server

    val logoutType: Int
        get() = logout!!.logout_type

    val adColonyZoneId: String?
        get() = if (advertisement!!.adcolony != null) advertisement!!.adcolony!!.zone_id else null

    /**
     * Needs both subscription_api and its promotion to be present; promotionCode below has the
     * same requirement.
     */
    val promotionMessage: String?
        get() = subscription_api!!.promotion!!.message

    val promotionCode: String?
        get() = subscription_api!!.promotion!!.code

    val myAccountViewUrl: String?
        get() = subscription_api!!.my_account_view!!.url

    val myAccountViewHeight: Int
        get() = subscription_api!!.my_account_view!!.height

    val myAccountViewWidth: Int
        get() = subscription_api!!.my_account_view!!.width

    val sharingUrl: String?
        get() = sharing!!.url

    /**
     * Returns interstitial_frequency as stored, including null, and throws only when advertisement
     * is absent.
     */
    val interstitialFrequency: String?
        get() = if (advertisement!!.interstitial_frequency != null) advertisement!!.interstitial_frequency else null

    val clientId: String?
        get() = if (oauth_credentials != null) oauth_credentials!!.client_id else null

    val clientSecret: String?
        get() = if (oauth_credentials != null) oauth_credentials!!.client_secret else null

    val baseUrl: String?
        get() = if (oauth_credentials != null) oauth_credentials!!.base_url else null

    val redirectUri: String?
        get() = if (oauth_credentials != null) oauth_credentials!!.redirect_uri else null

    val entireUrl: String?
        get() = if (oauth_credentials != null) oauth_credentials!!.entire_url else null

    val isSharingEnabled: Boolean
        get() = sharing!!.enabled

    val isPrintEnabled: Boolean
        get() = sharing!!.print_enabled

    /**
     * None of the single_issue_* properties throws: each falls back to null, 0 or false when
     * single_issue is absent.
     */
    val single_issue_content_url: String?
        get() = if (single_issue != null) single_issue!!.content_url else null

    val single_issue_id: Long
        get() = if (single_issue != null) single_issue!!.id else 0

    val single_issue_content_type: String?
        get() = if (single_issue != null) single_issue!!.content_type else null

    val single_issue_content_title: String?
        get() = if (single_issue != null) single_issue!!.title else null

    val single_issue_content_id: Long
        get() = if (single_issue != null) single_issue!!.content_id else 0

    val single_issue_enable_mib_read_backwards: Boolean
        get() = if (single_issue != null) single_issue!!.enable_mib_read_backwards else false

    /**
     * Each salesForceOpenId* property reads one field of ceramics_credentials, the
     * SalesForceOpenIdCredentials instance, and yields null when that section is absent.
     */
    val salesForceOpenIdLaunchUrl: String?
        get() = if (ceramics_credentials != null) ceramics_credentials!!.launch_url else null

    val salesForceOpenIdBaseUrl: String?
        get() = if (ceramics_credentials != null) ceramics_credentials!!.base_url else null

    val salesForceOpenIdClientId: String?
        get() = if (ceramics_credentials != null) ceramics_credentials!!.client_id else null

    val salesForceOpenIdTokenUrl: String?
        get() = if (ceramics_credentials != null) ceramics_credentials!!.token_url else null

    val salesForceOpenIdClientSecret: String?
        get() = if (ceramics_credentials != null) ceramics_credentials!!.client_secret else null

    val salesForceOpenIdRedirectUri: String?
        get() = if (ceramics_credentials != null) ceramics_credentials!!.redirect_uri else null

    val salesForceOpenIdLogOutUrl: String?
        get() = if (ceramics_credentials != null) ceramics_credentials!!.logout_url else null

    val salesForceOpenIdUserInfoUrl: String?
        get() = if (ceramics_credentials != null) ceramics_credentials!!.userinfo_url else null

    val salesForceOpenIdUsername: String?
        get() = if (ceramics_credentials != null) ceramics_credentials!!.username else null

    val salesForceOpenIdPassword: String?
        get() = if (ceramics_credentials != null) ceramics_credentials!!.password else null

    val salesForceOpenIdErrorMessage: String?
        get() = if (ceramics_credentials != null) ceramics_credentials!!.error_message else null

    val openIdLaunchUrl: String?
        get() = if (oauth_openid_credentials != null) oauth_openid_credentials!!.openid_launch_url else null

    val openIdBaseUrl: String?
        get() = if (oauth_openid_credentials != null) oauth_openid_credentials!!.openid_base_url else null

    val openIdClientId: String?
        get() = if (oauth_openid_credentials != null) oauth_openid_credentials!!.openid_client_id else null

    val openIdTokenUrl: String?
        get() = if (oauth_openid_credentials != null) oauth_openid_credentials!!.openid_token_url else null

    val openIdRedirectUri: String?
        get() = if (oauth_openid_credentials != null) oauth_openid_credentials!!.openid_redirect_uri else null

    val openIdLogOutUrl: String?
        get() = if (oauth_openid_credentials != null) oauth_openid_credentials!!.openid_logout_url else null

    val openIdUserInfoUrl: String?
        get() = if (oauth_openid_credentials != null) oauth_openid_credentials!!.openid_userinfo_url else null

    val openIdRoleApiUrl: String?
        get() = if (oauth_openid_credentials != null) oauth_openid_credentials!!.openid_role_api_url else null

    val testRole: String?
        get() = if (oauth_openid_credentials != null) oauth_openid_credentials!!.test_role_string else null

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in later reads.
     */
    val testRoleCodes: ArrayList<String>?
        get() = if (oauth_openid_credentials != null) oauth_openid_credentials!!.test_role_codes else null

    /**
     * Throws when folder_section is absent, unlike isRssFeedEnabled below, which returns false.
     */
    val isFolderSectionEnabled: Boolean
        get() = folder_section!!.enabled

    /**
     * Requires both subscription_api and my_account_view to be present.
     */
    val isMyAccountViewInitialLaunch: Boolean
        get() = subscription_api!!.my_account_view!!.initial_launch

    val isRssFeedEnabled: Boolean
        get() = if (null != rss_feed) rss_feed!!.enabled else false

    val isRateReviewEnabled: Boolean
        get() = if (null != android_rate_review) android_rate_review!!.enabled else false

    val isLogoutEnabled: Boolean
        get() = logout!!.enabled

    val isOmnitureOfflineReportingEnabled: Boolean
        get() = integrations!!.omniture!!.offline_reporting

    val isFiksuEnabled: Boolean
        get() = integrations!!.fiksu != null

    /**
     * Example: a state of "active", "INACTIVE" or null gives true, because the comparison is exact
     * and case-sensitive. Only "inactive" gives false, and a missing subscription_api throws.
     */
    val isSubscriptionApiEnabled: Boolean
        get() = subscription_api!!.state != "inactive"

}
