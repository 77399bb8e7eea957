package com.alvavex.fulfillmentkit.model

/**
 * Data model for a single Android device specific application configuration
 */
class ApplicationConfig {

    // Inner Classes START
    class MyAccountView {
        /**
         * Left null when not assigned; hashCode dereferences it with !!, so a MyAccountView must
         * have a url before it is hashed.
         */
        var url: String? = null
        var width: Int = 0
        var height: Int = 0
        var initial_launch: Boolean = false

        /**
         * Two views are equal only when all four fields match; the url is compared last because it
         * is the only nullable field.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null || javaClass != other.javaClass) return false

            val myAccountView = other as MyAccountView?

            if (initial_launch != myAccountView!!.initial_launch) return false
            if (width != myAccountView.width) return false
            return if (height != myAccountView.height) false else url == myAccountView.url

        }

        /**
         * Mixes fields in the order initial_launch, width, height, url. For example, true, 320 and
         * 480 give 1, then 31 + 320 = 351, then 351 * 31 + 480 = 11361, before the url hash is
         * added.
         */
        override fun hashCode(): Int {
            var result = if (initial_launch) 1 else 0
            result = 31 * result + width
            result = 31 * result + height
            result = 31 * result + url!!.hashCode()
            return result
        }
    }

    class Promotion {
        var code: String? = null
        var message: String? = null

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null || javaClass != other.javaClass) return false

            val promotion = other as Promotion?

            if (if (code != null) code != promotion!!.code else promotion!!.code != null) return false
            return if (message != null) message == promotion.message else promotion.message == null

        }

        override fun hashCode(): Int {
            // A null field adds 0, so a promotion with neither field set hashes to 0.
            var result = if (code != null) code!!.hashCode() else 0
            result = 31 * result + if (message != null) message!!.hashCode() else 0
            return result
        }
    }

    // Marks the values allowed for SubscriptionApi.state
    @Retention(AnnotationRetention.SOURCE)
    annotation class SubscriptionApiState

    /**
     * state is meant to hold one of the STATE_* values from the companion object.
     */
    class SubscriptionApi {
        @SubscriptionApiState
        var state: String? = null
        var my_account_view: MyAccountView? = null
        var promotion: Promotion? = null

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null || javaClass != other.javaClass) return false

            // The exact-class check just above ensures that this cast cannot fail.
            val that = other as SubscriptionApi?

            if (state != that!!.state) return false
            if (my_account_view != that.my_account_view) return false
            return if (promotion != null) promotion == that.promotion else that.promotion == null

        }

        override fun hashCode(): Int {
            // Requires state and my_account_view to be set; only promotion may be null here.
            var result = state!!.hashCode()
            result = 31 * result + my_account_view!!.hashCode()
            result = 31 * result + if (promotion != null) promotion!!.hashCode() else 0
            return result
        }
    }

    class GoogleAnalytics {
        var key: String? = null

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null || javaClass != other.javaClass) return false

            val that = other as GoogleAnalytics?

            return key == that!!.key

        }

        override fun hashCode(): Int {
            return key!!.hashCode()
        }
    }

    /**
     * Flurry and AppBoy compare and hash on the key alone, the same way GoogleAnalytics does.
     */
    class Flurry {
        var key: String? = null

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null || javaClass != other.javaClass) return false

            val that = other as Flurry?

            return key == that!!.key

        }

        override fun hashCode(): Int {
            return key!!.hashCode()
        }
    }

    class AppBoy {
        var key: String? = null

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null || javaClass != other.javaClass) return false

            val that = other as AppBoy?

            return key == that!!.key

        }

        override fun hashCode(): Int {
            return key!!.hashCode()
        }
    }

    class Omniture {
        var key: String? = null
        var tracking_server: String? = null
        var offline_reporting: Boolean = false

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null || javaClass != other.javaClass) return false

            val omniture = other as Omniture?

            if (offline_reporting != omniture!!.offline_reporting) return false
            // The objects are equal only when offline_reporting, key and tracking_server all
            // match.
            return if (key == omniture.key) tracking_server == omniture.tracking_server else false

        }

        override fun hashCode(): Int {
            var result = key!!.hashCode()
            result = 31 * result + if (offline_reporting) 1 else 0
            result = 31 * result + tracking_server!!.hashCode()
            return result
        }
    }

    /**
     * Fiksu has no fields, so any two Fiksu instances are equal. Its presence in Integrations is
     * the whole signal; see isFiksuEnabled.
     */
    class Fiksu {
        override fun equals(other: Any?): Boolean {
            return this === other || other != null && javaClass == other.javaClass
        }
    }

    class TapJoy {
        var key: String? = null
        var secret: String? = null
        var zactionid: String? = null

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null || javaClass != other.javaClass) return false

            val tapJoy = other as TapJoy?

            if (if (key != null) key != tapJoy!!.key else tapJoy!!.key != null) return false
            if (if (secret != null) secret != tapJoy.secret else tapJoy.secret != null) return false
            return if (zactionid != null) zactionid == tapJoy.zactionid else tapJoy.zactionid == null

        }

        override fun hashCode(): Int {
            var result = if (key != null) key!!.hashCode() else 0
            result = 31 * result + if (secret != null) secret!!.hashCode() else 0
            result = 31 * result + if (zactionid != null) zactionid!!.hashCode() else 0
            return result
        }
    }

    /**
     * Each integration is optional; a missing block stays null and is treated as absent by the
     * accessors below.
     */
    class Integrations {
        var omniture: Omniture? = null
        var flurry: Flurry? = null
        var fiksu: Fiksu? = null
        var tapjoy: TapJoy? = null
        var appboy: AppBoy? = null
        var google: GoogleAnalytics? = null

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null || javaClass != other.javaClass) return false

            val that = other as Integrations?

            if (if (omniture != null) omniture != that!!.omniture else that!!.omniture != null) return false
            if (if (flurry != null) flurry != that.flurry else that.flurry != null) return false
            if (if (fiksu != null) fiksu != that.fiksu else that.fiksu != null) return false
            if (if (tapjoy != null) tapjoy != that.tapjoy else that.tapjoy != null) return false
            if (if (appboy != null) appboy != that.appboy else that.appboy != null) return false
            return if (google != null) google == that.google else that.google == null

        }

        /**
         * The slots are mixed in declaration order, with 0 standing in for an empty slot. A change
         * to this order changes every hash value.
         */
        override fun hashCode(): Int {
            var result = if (omniture != null) omniture!!.hashCode() else 0
            result = 31 * result + if (flurry != null) flurry!!.hashCode() else 0
            result = 31 * result + if (fiksu != null) fiksu!!.hashCode() else 0
            result = 31 * result + if (tapjoy != null) tapjoy!!.hashCode() else 0
            result = 31 * result + if (appboy != null) appboy!!.hashCode() else 0
            result = 31 * result + if (google != null) google!!.hashCode() else 0
            return result
        }
    }

    class LiveWindow {
        /**
         * @return the name
         */
        /**
         * @param name the name to set
         */
        lateinit var name: String
        /**
         * Returns the height of the live window in pixels
         *
         * @return live window height
         */
        /**
         * Set the height of the live window in pixels
         *
         * @param live_window_height
         * to set
         */
        var live_window_height: Int = 0
        /**
         * Returns the width of the live window in pixels
         *
         * @return live window width
         */
        /**
         * Sets the width of the live window in pixels
         *
         * @param live_window_width
         * to set
         */
        var live_window_width: Int = 0
        /**
         * Returns the currently set url to use when opening the live window
         *
         * @return the url to open in the live window
         */
        /**
         * Sets the url that will be used when opening the live window
         *
         * @param live_url
         * to open in the live window
         */
        lateinit var live_url: String
        /**
         * Returns a bool indicating if the external browser button in the live window's navigation toolbar should be shown
         *
         * @return if the button is shown or not
         */
        /**
         * Set if the external browser button in the live window's navigation toolbar should be shown
         *
         * @param live_show_external_browser_button
         * to set
         */
        var live_show_external_browser_button: Boolean = false
        /**
         * Returns if he live window should use a specific name in the view hierarchy instead of the default 'Live'
         *
         * @return The tagName of the live window
         */
        /**
         * Sets if the live window is using a specific name in the view hierarchy instead of the default 'Live'
         *
         * @param tag_name
         * to set
         */
        lateinit var tag_name: String

        /**
         * Sets every field. The no-arg constructor below leaves the lateinit fields unset.
         */
        constructor(name: String, live_window_width: Int, live_window_height: Int, live_url: String, live_show_external_browser_button: Boolean, tag_name: String) {
            this.name = name
            this.live_window_width = live_window_width
            this.live_window_height = live_window_height
            this.live_url = live_url
            this.live_show_external_browser_button = live_show_external_browser_button
            this.tag_name = tag_name
        }

        /**
         * Leaves name, live_url and tag_name uninitialised, and reading any of them before it is
         * assigned throws. equals, hashCode and liveWindowData all read them.
         */
        constructor()

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null || javaClass != other.javaClass) return false

            val that = other as LiveWindow?

            if (name != that!!.name) return false
            if (live_window_height != that.live_window_height) return false
            if (live_window_width != that.live_window_width) return false
            if (live_show_external_browser_button != that.live_show_external_browser_button)
                return false
            if (tag_name != that.tag_name) return false
            // live_url is compared last; the result is true only when all six fields match.
            return if (live_url != that.live_url) false else true

        }

        override fun hashCode(): Int {
            // The hash starts from the height rather than from name, which is the field equals
            // checks first. The fields are mixed as height, name, width, url, button flag, then
            // tag_name.
            var result = live_window_height
            result = 31 * result + name.hashCode()
            result = 31 * result + live_window_width
            result = 31 * result + live_url.hashCode()
            result = 31 * result + if (live_show_external_browser_button) 1 else 0
            result = 31 * result + tag_name.hashCode()
            return result
        }
    }

    class Sharing {
        var enabled: Boolean = false
        var print_enabled: Boolean = false
        var url: String? = null

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null || javaClass != other.javaClass) return false

            val sharing = other as Sharing?

            if (enabled != sharing!!.enabled) return false
            if (print_enabled != sharing.print_enabled) return false
            return if (url != null) url == sharing.url else sharing.url == null

        }

        override fun hashCode(): Int {
            var result = if (enabled) 1 else 0
            result = 31 * result + if (print_enabled) 1 else 0
            result = 31 * result + if (url != null) url!!.hashCode() else 0
            return result
        }
    }

    class AdColony {
        var app_id: String? = null
        var zone_id: String? = null

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null || javaClass != other.javaClass) return false

            val adColony = other as AdColony?

            if (if (app_id != null) app_id != adColony!!.app_id else adColony!!.app_id != null) return false
            return if (zone_id != null) zone_id == adColony.zone_id else adColony.zone_id == null

        }

        override fun hashCode(): Int {
            var result = if (app_id != null) app_id!!.hashCode() else 0
            result = 31 * result + if (zone_id != null) zone_id!!.hashCode() else 0
            return result
        }
    }

    class Advertisement {
        var interstitial_frequency: String? = null
        var adcolony: AdColony? = null

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null || javaClass != other.javaClass) return false

            val advertisement = other as Advertisement?

            return if (interstitial_frequency != advertisement!!.interstitial_frequency) false else !if (adcolony != null) adcolony != advertisement.adcolony else advertisement.adcolony != null

        }

        override fun hashCode(): Int {
            // Requires interstitial_frequency to be set before hashing; adcolony may be null.
            var result = interstitial_frequency!!.hashCode()
            result = 31 * result + if (adcolony != null) adcolony!!.hashCode() else 0
            return result
        }
    }

    class Logout {
        var enabled: Boolean = false
        var logout_type: Int = 0

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null || javaClass != other.javaClass) return false

            val logout = other as Logout?

            return if (enabled != logout!!.enabled) false else logout_type == logout.logout_type

        }

        override fun hashCode(): Int {
            var result = if (enabled) 1 else 0
            result = 31 * result + logout_type
            return result
        }
    }

    class FolderSection {
        var enabled: Boolean = false

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null || javaClass != other.javaClass) return false

            val that = other as FolderSection?

            return if (enabled != that!!.enabled) false else true

        }

        override fun hashCode(): Int {
            return if (enabled) 1 else 0
        }
    }

    /**
     * RSSFeed, RateReview and SingleIssue keep Object's equals and hashCode, so they compare by
     * identity.
     */
    class RSSFeed {
        var enabled: Boolean = false
        var feed_url: String? = null
    }

    class RateReview {
        var enabled: Boolean = false
        var minimum_days: Int = 0
        var app_use_count: Int = 0
        var app_event_count: Int = 0
    }

    class SingleIssue {
        var id: Long = 0
        var content_id: Long = 0
        /**
         * Defaults to "mib" and an empty title when the configuration gives no value.
         */
        var content_type: String? = "mib"
        var title: String? = ""
        var content_url: String? = null
        var enable_mib_read_backwards: Boolean = false
    }

    class OauthCredentials {
        var redirect_uri: String? = null
        var entire_url: String? = null
        var base_url: String? = null
        var client_secret: String? = null
        var client_id: String? = null

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null || javaClass != other.javaClass) return false

            val that = other as OauthCredentials?

            if (if (redirect_uri != null) redirect_uri != that!!.redirect_uri else that!!.redirect_uri != null) return false
            if (if (entire_url != null) entire_url != that.entire_url else that.entire_url != null) return false
            if (if (base_url != null) base_url != that.base_url else that.base_url != null) return false
            if (if (client_secret != null) client_secret != that.client_secret else that.client_secret != null) return false
            // The client_secret check repeats the previous line, so the result here turns on
            // client_id.
            return (if (client_secret != null) client_secret == that.client_secret else that.client_secret == null) && (if (client_id != null) client_id == that.client_id else that.client_id == null)

        }

        override fun hashCode(): Int {
            var result = if (redirect_uri != null) redirect_uri!!.hashCode() else 0
            result = 31 * result + if (entire_url != null) entire_url!!.hashCode() else 0
            result = 31 * result + if (base_url != null) base_url!!.hashCode() else 0
            result = 31 * result + if (client_secret != null) client_secret!!.hashCode() else 0
            result = 31 * result + if (client_id != null) client_id!!.hashCode() else 0
            return result
        }
    }

    class OauthOpenIdCredentials {
        var openid_launch_url: String? = null
        var openid_client_id: String? = null
        var openid_base_url: String? = null
        var openid_role_api_url: String? = null
        var openid_redirect_uri: String? = null
        var openid_token_url: String? = null
        var openid_userinfo_url: String? = null
        var test_role_codes: ArrayList<String>? = null
        var test_role_string: String? = null
        var openid_logout_url: String? = null

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null || javaClass != other.javaClass) return false

            val that = other as OauthOpenIdCredentials?

            if (if (openid_launch_url != null) openid_launch_url != that!!.openid_launch_url else that!!.openid_launch_url != null) return false
            if (if (openid_client_id != null) openid_client_id != that.openid_client_id else that.openid_client_id != null) return false
            if (if (openid_redirect_uri != null) openid_redirect_uri != that.openid_redirect_uri else that.openid_redirect_uri != null) return false
            if (if (openid_token_url != null) openid_token_url != that.openid_token_url else that.openid_token_url != null) return false
            if (if (openid_userinfo_url != null) openid_userinfo_url != that.openid_userinfo_url else that.openid_userinfo_url != null) return false
            if (if (openid_logout_url != null) openid_logout_url != that.openid_logout_url else that.openid_logout_url != null) return false
            if (if (test_role_codes != null) test_role_codes != that.test_role_codes else that.test_role_codes != null) return false
            if (if (test_role_string != null) test_role_string != that.test_role_string else that.test_role_string != null) return false
            // The base and role API URLs are checked last; every field has to match for the
            // objects to be equal.
            return (if (openid_base_url != null) openid_base_url == that.openid_base_url else that.openid_base_url == null) && (if (openid_role_api_url != null) openid_role_api_url == that.openid_role_api_url else that.openid_role_api_url == null)
        }

        override fun hashCode(): Int {
            var result = if (openid_launch_url != null) openid_launch_url!!.hashCode() else 0
            result = 31 * result + if (openid_client_id != null) openid_client_id!!.hashCode() else 0
            result = 31 * result + if (openid_base_url != null) openid_base_url!!.hashCode() else 0
            result = 31 * result + if (openid_role_api_url != null) openid_role_api_url!!.hashCode() else 0
            result = 31 * result + if (openid_redirect_uri != null) openid_redirect_uri!!.hashCode() else 0
            result = 31 * result + if (openid_token_url != null) openid_token_url!!.hashCode() else 0
            result = 31 * result + if (openid_userinfo_url != null) openid_userinfo_url!!.hashCode() else 0
            result = 31 * result + if (test_role_codes != null) test_role_codes!!.hashCode() else 0
            result = 31 * result + if (test_role_string != null) test_role_string!!.hashCode() else 0
            result = 31 * result + if (openid_logout_url != null) openid_logout_url!!.hashCode() else 0
            return result
        }
    }

    class SalesForceOpenIdCredentials {
        var client_id: String? = null
        var client_secret: String? = null
        var redirect_uri: String? = null
        var base_url: String? = null
        var launch_url: String? = null
        var token_url: String? = null
        var userinfo_url: String? = null
        var logout_url: String? = null
        var error_message: String? = null
        var username: String? = null
        var password: String? = null

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null || javaClass != other.javaClass) return false

            val that = other as SalesForceOpenIdCredentials?

            if (if (client_id != null) client_id != that!!.client_id else that!!.client_id != null) return false
            if (if (client_secret != null) client_secret != that.client_secret else that.client_secret != null) return false
            if (if (redirect_uri != null) redirect_uri != that.redirect_uri else that.redirect_uri != null) return false
            if (if (base_url != null) base_url != that.base_url else that.base_url != null) return false
            if (if (launch_url != null) launch_url != that.launch_url else that.launch_url != null) return false
            if (if (token_url != null) token_url != that.token_url else that.token_url != null) return false
            if (if (userinfo_url != null) userinfo_url != that.userinfo_url else that.userinfo_url != null) return false
            if (if (logout_url != null) logout_url != that.logout_url else that.logout_url != null) return false
            if (if (error_message != null) error_message != that.error_message else that.error_message != null) return false
            return (if (username != null) username == that.username else that.username == null) && (if (password != null) password == that.password else that.password == null)
        }

        override fun hashCode(): Int {
            var result = if (client_id != null) client_id!!.hashCode() else 0
            result = 31 * result + if (client_secret != null) client_secret!!.hashCode() else 0
            result = 31 * result + if (redirect_uri != null) redirect_uri!!.hashCode() else 0
            result = 31 * result + if (base_url != null) base_url!!.hashCode() else 0
            result = 31 * result + if (launch_url != null) launch_url!!.hashCode() else 0
            result = 31 * result + if (token_url != null) token_url!!.hashCode() else 0
            result = 31 * result + if (userinfo_url != null) userinfo_url!!.hashCode() else 0
            result = 31 * result + if (logout_url != null) logout_url!!.hashCode() else 0
            result = 31 * result + if (error_message != null) error_message!!.hashCode() else 0
            result = 31 * result + if (username != null) username!!.hashCode() else 0
            result = 31 * result + if (password != null) password!!.hashCode() else 0
            return result
        }
    }
    // Inner Classes END

    // Variables START
    var test_device: Boolean = false
        /**
         * Only this class can assign these values; callers can read them but not change them.
         */
        private set
    var enable_oauth: Boolean = false
        private set
    var max_issue_request_size: Int = 0
        private set
    var inclusive_issue_id: Int = 0
        private set
    var progressive_download: Boolean = false
        private set
    var preview_enabled: Boolean = false
        private set
    var folder_image_url_template: String? = null
        private set
    var issue_image_url_template: String? = null
        private set
    var subscription_image_url_template: String? = null
        private set
    /**
     * These blocks are private and can only be reached through the accessors below, which decide
     * how a missing block is handled.
     */
    private var subscription_api: SubscriptionApi? = null
    private var integrations: Integrations? = null
    private var live_windows: List<LiveWindow>? = null
    private var sharing: Sharing? = null
    private var oauth_credentials: OauthCredentials? = null
    private var oauth_openid_credentials: OauthOpenIdCredentials? = null
    /**
     * Holds the SalesForce OpenID block, which the salesForceOpenId* accessors read.
     */
    private var ceramics_credentials: SalesForceOpenIdCredentials? = null
    private var advertisement: Advertisement? = null
    private var rss_feed: RSSFeed? = null
    var forgotten_password_url: String? = null
        private set
    private var logout: Logout? = null
    private var android_rate_review: RateReview? = null
    private var folder_section: FolderSection? = null
    // Variables END

    private var single_issue: SingleIssue? = null

    /**
     * Retrieve the URL of the OAuth login page
     */
    val entireUrl: String?
        get() = oauth_credentials?.entire_url

    /**
     * Retrieve the URL of the redirectUri for the OAuth login page
     *
     * @return the redirect_uri
     */
    val redirectUri: String?
        get() = oauth_credentials?.redirect_uri

    /**
     * Retrieve the URL of the baseUrl for the OAuth login page
     *
     * @return base_url
     */
    val baseUrl: String?
        get() = oauth_credentials?.base_url

    /**
     * Retrieve the URL of the clientSecert for the OAuth login page
     *
     * @return clientSecert
     */
    val clientSecret: String?
        get() = oauth_credentials?.client_secret

    /**
     * Retrieve the URL of the clientId for the OAuth login page
     *
     * @return clientId
     */
    val clientId: String?
        get() = oauth_credentials?.client_id


    /**
     * Every OpenID accessor returns null when oauth_openid_credentials is missing, rather than
     * throwing.
     */
    val openIdClientId: String?
        get() = oauth_openid_credentials?.openid_client_id

    val openIdRedirectUri: String?
        get() = oauth_openid_credentials?.openid_redirect_uri

    val openIdBaseUrl: String?
        get() = oauth_openid_credentials?.openid_base_url

    val openIdTokenUrl: String?
        get() = oauth_openid_credentials?.openid_token_url

    val openIdUserInfoUrl: String?
        get() = oauth_openid_credentials?.openid_userinfo_url

    val openIdRoleApiUrl: String?
        get() = oauth_openid_credentials?.openid_role_api_url

    val openIdLaunchUrl: String?
        get() = oauth_openid_credentials?.openid_launch_url

    val openIdLogOutUrl: String?
        get() = oauth_openid_credentials?.openid_logout_url


    val testRole: String?
        get() = oauth_openid_credentials?.test_role_string


    val testRoleCodes: ArrayList<String>?
        get() = oauth_openid_credentials?.test_role_codes

    /**
     * Every SalesForce accessor returns null when ceramics_credentials is missing.
     */
    val salesForceOpenIdClientId: String?
        get() = ceramics_credentials?.client_id

    val salesForceOpenIdClientSecret: String?
        get() = ceramics_credentials?.client_secret

    val salesForceOpenIdLaunchUrl: String?
        get() = ceramics_credentials?.launch_url

    val salesForceOpenIdRedirectUri: String?
        get() = ceramics_credentials?.redirect_uri

    val salesForceOpenIdBaseUrl: String?
        get() = ceramics_credentials?.base_url

    val salesForceOpenIdTokenUrl: String?
        get() = ceramics_credentials?.token_url

    val salesForceOpenIdUserInfoUrl: String?
        get() = ceramics_credentials?.userinfo_url

    val salesForceOpenIdLogOutUrl: String?
        get() = ceramics_credentials?.logout_url

    val salesForceOpenIdErrorMessage: String?
        get() = ceramics_credentials?.error_message

    val salesForceOpenIdUsername: String?
        get() = ceramics_credentials?.username

    val salesForceOpenIdPassword: String?
        get() = ceramics_credentials?.password

    /**
     * Checks subscription api state
     *
     * @return String state of subscription api, null if it has not been defined in the json
     */
    val subscriptionApiState: String?
        get() = subscription_api!!.state

    /**
     * Retrieves my account url
     *
     * @return String url of my account, null if it has not been defined in the json
     */
    val myAccountViewUrl: String?
        get() = subscription_api!!.my_account_view!!.url

    /**
     * Retrieves my account height
     *
     * @return int height, default value of 0 if it has not been defined in the json
     */
    val myAccountViewHeight: Int
        get() = subscription_api!!.my_account_view!!.height

    /**
     * Retrieves my account width
     *
     * @return int width, default value of 0 if it has not been defined in the json
     */
    val myAccountViewWidth: Int
        get() = subscription_api!!.my_account_view!!.width

    /**
     * Retrieves promotion code
     *
     * @return nullable string promotion code, defaults to null if missing from json
     */
    val promotionCode: String?
        get() = subscription_api!!.promotion!!.code

    /**
     * Retrieves promotion message
     *
     * @return nullable string promotion message, defaults to null if missing from json
     */
    val promotionMessage: String?
        get() = subscription_api!!.promotion!!.message

    /**
     * Retrieves the google analytic key
     *
     * @return google analytic key
     */
    val googleAnalyticsKey: String?
        get() {
            // Only the google entry is null-checked here; integrations itself must be present.
            return if (integrations!!.google != null) integrations!!.google!!.key else null
        }

    /**
     * Retrieves the flurry key
     *
     * @return flurry key
     */
    val flurryKey: String?
        get() {
            // Returns null when there is no flurry block, but throws when integrations is missing.
            return if (integrations!!.flurry != null) integrations!!.flurry!!.key else null
        }

    /**
     * Retrieves a bool indicating if fiksu integration is enabled or note
     *
     * @return true if fiksu integration is enable
     */
    val isFiksuEnabled: Boolean
        get() = integrations!!.fiksu != null

    /**
     * Retrieves the tap joy key
     *
     * @return tap joy key
     */
    val tapjoyKey: String?
        get() = integrations!!.tapjoy!!.key

    /**
     * Retrieves the tap joy secret
     *
     * @return tap joy secret
     */
    val tapjoySecret: String?
        get() = integrations!!.tapjoy!!.secret

    /**
     * Retrieves the tap joy action id
     *
     * @return tap joy action id
     */
    val tapjoyActionId: String?
        get() = integrations!!.tapjoy!!.zactionid

    /**
     * Retrieves the bool indicating if app boy integration is enabled or not
     *
     * @return true app boy is enabled otherwise false
     */
    val isAppBoyEnabled: Boolean
        get() = integrations!!.appboy != null

    /**
     * Retrieves the app boy key
     *
     * @return app boy key
     */
    val appBoyKey: String?
        get() {
            // Same rule as appBoyKey's sibling isAppBoyEnabled: a missing appboy block means no
            // key and not enabled.
            return if (integrations!!.appboy != null) integrations!!.appboy!!.key else null
        }

    /**
     * Indicates whether omniture reporting should be offline or online
     *
     * @return `true` for offline reporting or `false` for online reporting
     */
    val isOmnitureOfflineReportingEnabled: Boolean
        get() = integrations!!.omniture!!.offline_reporting

    /**
     * Accessor for the omniture tracking server
     *
     * @return the omniture tracking server
     */
    val omnitureTrackingServer: String?
        get() = integrations!!.omniture!!.tracking_server

    /**
     * Retrieves the omniture key
     *
     * @return omniture key
     */
    val omnitureKey: String?
        get() {
            // Unlike isOmnitureOfflineReportingEnabled and omnitureTrackingServer, this accessor
            // tolerates a missing omniture block.
            return if (integrations!!.omniture != null) integrations!!.omniture!!.key else null
        }

    /**
     * Retrieves a bool indicating if the MyAccountView in the subscription API should launch initially
     *
     * @return a bool indicating if the MyAccountView in the subscription API should launch initially
     */
    val isMyAccountViewInitialLaunch: Boolean
        get() = subscription_api!!.my_account_view!!.initial_launch

    /**
     * Returns the live windows that may each be defined with a custom name and if the button on the live window toolbar should be shown
     * which is then used to open an externl browser with the preconfigured url
     *
     * @return List of LiveWindow instances
     */
    val liveWindowData: List<LiveWindow>?
        get() {
            // Returns null, not an empty list, when no live windows are configured. An empty list
            // only comes back when the configuration held an empty array.
            if (live_windows != null) {
                // Builds fresh LiveWindow objects, so callers that change the results do not
                // change this config.
                val returnArray = ArrayList<LiveWindow>()
                for (liveWindow in live_windows!!) {
                    val data = LiveWindow()
                    data.name = liveWindow.name
                    data.live_window_width = liveWindow.live_window_width
                    data.live_window_height = liveWindow.live_window_height
                    data.live_url = liveWindow.live_url
                    data.live_show_external_browser_button = liveWindow.live_show_external_browser_button
                    // tag_name is copied from the source entry, falling back to the default "Live"
                    // when the entry has none.
                    data.tag_name = try { liveWindow.tag_name } catch (e: UninitializedPropertyAccessException) { "Live" }
                    returnArray.add(data)
                }
                return returnArray
            } else {
                return null
            }
        }

    /**
     * Any state other than "inactive" counts as enabled, including "test", "production", an
     * unknown value or null. A missing subscription_api block throws.
     */
    val isSubscriptionApiEnabled: Boolean
        get() = subscription_api!!.state != STATE_INACTIVE

    /**
     * Retrieves a bool indicating if the sharing feature is enabled in a configuration file or not
     *
     * @return bool indicating if the sharing feature is enabled in a configuration file or not
     */
    val isSharingEnabled: Boolean
        get() = sharing!!.enabled

    /**
     * Retrieves a bool indicating if the print feature is enabled in a configuration file or not
     *
     * @return bool indicating if the printfeature is enabled in a configuration file or not
     */
    val isPrintEnabled: Boolean
        get() = sharing!!.print_enabled

    /**
     * Retrieves the share url to be used in dynamic fields configurations
     *
     * @return the share url
     */
    val sharingUrl: String?
        get() = sharing!!.url

    /**
     * Retrieves a bool indicating if the rss feed is enabled in a configuration file or not
     *
     * @return bool indicating if the rss feed is enabled in a configuration file or not
     */
    val isRssFeedEnabled: Boolean
        get() = rss_feed!!.enabled


    /**
     * Throws when there is no rss_feed block, unlike the rate review accessors, which fall back to
     * defaults.
     */
    val rssFeedUrl: String?
        get() = rss_feed!!.feed_url

    /**
     * @return the interstitial ad frequency
     */
    val interstitialFrequency: String?
        get() = advertisement!!.interstitial_frequency

    /**
     * Accessor for the AdColony app Id of the application
     *
     * @return the AdColony app id or null if AdColony is not configured
     */
    val adColonyAppId: String?
        get() = if (advertisement!!.adcolony != null) advertisement!!.adcolony!!.app_id else null

    /**
     * Accessor for the AdColony zone Id of the application
     *
     * @return the AdColony zone Id or null if AdColony is not configured
     */
    val adColonyZoneId: String?
        get() = if (advertisement!!.adcolony != null) advertisement!!.adcolony!!.zone_id else null

    /**
     * Returns value of logout feature enabled/disabled within json.
     *
     * @return TRUE or FALSE
     */
    val isLogoutEnabled: Boolean
        get() = logout!!.enabled

    /**
     * The meaning of each logout_type value is not defined in this class; 0 is the default when
     * the value is absent.
     */
    val logoutType: Int
        get() = logout!!.logout_type

    /**
     * Every rate review accessor falls back to false or 0 when android_rate_review is missing, so
     * a missing block reads as disabled.
     */
    val isRateReviewEnabled: Boolean
        get() = android_rate_review?.enabled ?: false

    val rateReviewMinDays: Int
        get() = android_rate_review?.minimum_days ?: 0

    val rateReviewAppUseCount: Int
        get() = android_rate_review?.app_use_count ?: 0

    val rateReviewAppEventCount: Int
        get() = android_rate_review?.app_event_count ?: 0

    val isFolderSectionEnabled: Boolean
        get() = folder_section!!.enabled


    /**
     * False when there is no single_issue block; the numeric accessors below return 0 and the text
     * accessors return null in that case.
     */
    val single_issue_enable_mib_read_backwards: Boolean
        get() = single_issue != null && single_issue!!.enable_mib_read_backwards

    val single_issue_id: Long
        get() = if (single_issue != null) single_issue!!.id else 0


    val single_issue_content_id: Long
        get() = if (single_issue != null) single_issue!!.content_id else 0


    /**
     * Returns "mib" when the block exists but gives no type, and null when the block is missing.
     */
    val single_issue_content_type: String?
        get() = if (single_issue != null) single_issue!!.content_type else null


    val single_issue_content_title: String?
        get() = if (single_issue != null) single_issue!!.title else null


    val single_issue_content_url: String?
        get() = if (single_issue != null) single_issue!!.content_url else null

    /**
     * Call for equality between objects by attributes rather than by reference
     *
     * @param o Object to be compared
     * @return bool - true if instances are equal, false otherwise
     */
    override fun equals(o: Any?): Boolean {
        // rss_feed and android_rate_review are not compared, so configs that differ only in those
        // blocks are equal.
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false

        val that = o as ApplicationConfig?

        if (test_device != that!!.test_device) return false
        if (enable_oauth != that.enable_oauth) return false
        if (max_issue_request_size != that.max_issue_request_size) return false
        if (inclusive_issue_id != that.inclusive_issue_id) return false
        if (progressive_download != that.progressive_download) return false
        if (preview_enabled != that.preview_enabled) return false
        // folder_image_url_template and forgotten_password_url are checked last, on the final
        // line.
        if (if (issue_image_url_template != null) issue_image_url_template != that.issue_image_url_template else that.issue_image_url_template != null) return false
        if (if (subscription_image_url_template != null) subscription_image_url_template != that.subscription_image_url_template else that.subscription_image_url_template != null) return false
        if (if (subscription_api != null) subscription_api != that.subscription_api else that.subscription_api != null) return false
        if (if (integrations != null) integrations != that.integrations else that.integrations != null) return false
        if (if (live_windows != null) live_windows != that.live_windows else that.live_windows != null) return false
        if (if (sharing != null) sharing != that.sharing else that.sharing != null) return false
        if (if (oauth_credentials != null) oauth_credentials != that.oauth_credentials else that.oauth_credentials != null) return false
        if (if (oauth_openid_credentials != null) oauth_openid_credentials != that.oauth_openid_credentials else that.oauth_openid_credentials != null) return false
        if (if (ceramics_credentials != null) ceramics_credentials != that.ceramics_credentials else that.ceramics_credentials != null) return false
        if (if (advertisement != null) advertisement != that.advertisement else that.advertisement != null) return false
        if (if (logout != null) logout != that.logout else that.logout != null) return false
        if (if (folder_section != null) folder_section != that.folder_section else that.folder_section != null) return false
        // SingleIssue compares by identity, so two configs only match here when they share the
        // same instance or both have none.
        if (if (single_issue != null) single_issue != that.single_issue else that.single_issue != null) return false
        return (if (folder_image_url_template != null) folder_image_url_template == that.folder_image_url_template else that.folder_image_url_template == null) && (if (forgotten_password_url != null) forgotten_password_url == that.forgotten_password_url else that.forgotten_password_url == null)

    }

    /**
     * Method for generating hashcode from the object.
     *
     * @return integer - a hashCode for this instance
     */
    override fun hashCode(): Int {
        // The fields are mixed in an order that differs from the one equals uses; changing the
        // order changes every stored hash.
        var result = if (issue_image_url_template != null) issue_image_url_template!!.hashCode() else 0
        result = 31 * result + if (subscription_image_url_template != null) subscription_image_url_template!!.hashCode() else 0
        result = 31 * result + if (test_device) 1 else 0
        result = 31 * result + if (enable_oauth) 1 else 0
        result = 31 * result + max_issue_request_size
        result = 31 * result + if (subscription_api != null) subscription_api!!.hashCode() else 0
        result = 31 * result + if (integrations != null) integrations!!.hashCode() else 0
        result = 31 * result + if (live_windows != null) live_windows!!.hashCode() else 0
        result = 31 * result + if (sharing != null) sharing!!.hashCode() else 0
        result = 31 * result + if (oauth_credentials != null) oauth_credentials!!.hashCode() else 0
        result = 31 * result + if (oauth_openid_credentials != null) oauth_openid_credentials!!.hashCode() else 0
        result = 31 * result + if (ceramics_credentials != null) ceramics_credentials!!.hashCode() else 0
        result = 31 * result + if (advertisement != null) advertisement!!.hashCode() else 0
        result = 31 * result + if (forgotten_password_url != null) forgotten_password_url!!.hashCode() else 0
        result = 31 * result + inclusive_issue_id
        result = 31 * result + if (progressive_download) 1 else 0
        result = 31 * result + if (preview_enabled) 1 else 0
        result = 31 * result + if (logout != null) logout!!.hashCode() else 0
        result = 31 * result + if (folder_section != null) folder_section!!.hashCode() else 0
        result = 31 * result + if (single_issue != null) single_issue!!.hashCode() else 0
        result = 31 * result + if (folder_image_url_template != null) folder_image_url_template!!.hashCode() else 0
        return result
    }

    /**
     * These are the values used for SubscriptionApi.state. Only STATE_INACTIVE is checked inside
     * this class.
     */
    companion object {

        // app configuration attribute value types
        const val STATE_TEST = "test"
        const val STATE_PRODUCTION = "production"
        const val STATE_INACTIVE = "inactive"
    }
}
