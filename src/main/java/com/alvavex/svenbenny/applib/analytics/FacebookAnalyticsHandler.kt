/*
 * Forwards analytics events to the Facebook AppEventsLogger. The constructor activates app events
 * with the given key and builds a logger for the given activity; onActivityResumed repeats both
 * for each resumed activity, so handleEvent logs through the logger of the most recently resumed
 * one, and the other lifecycle callbacks do nothing. handleEvent turns each AnalyticsEvent into at
 * most one logEvent call whose name and Bundle depend on the event's description, checked in a
 * fixed order.
 */
package com.alvavex.svenbenny.applib.analytics

import android.app.Activity
import android.os.Bundle
import com.facebook.appevents.AppEventsLogger
import com.alvavex.svenbenny.mibkit.events.AnalyticsEvent

class FacebookAnalyticsHandler
/***********************************************************************************************
 * Constructors
 */
(activity: Activity,
 appApiKey: String) : AnalyticsHandler {


    // Kept so onActivityResumed can reactivate with the same key the constructor used.
    private var mFacebookApiKey: String? = appApiKey

    // Assigned in init and replaced on every resume; handleEvent dereferences it with !! in every
    // branch that logs.
    private var logger: AppEventsLogger? = null


    /***********************************************************************************************
     * AnalyticsHandler
     */
    override fun handleEvent(event: AnalyticsEvent) {
    //check to see what kind of event this is and handle it accordingly
    if ("Article Entered" == event.mEventDescription) {
        // ignore this
    } else if (event.mScreenTag != null) {
        // Article Entered is dropped before this test even if tagged; any other event with a
        // screen tag is logged under the tag alone with no parameters, and never reaches the
        // description branches below.
        logger!!.logEvent(event.mScreenTag)
    } else if ("Item purchased" == event.mEventDescription) {
        // Event names are the description with spaces turned into underscores, e.g. Item purchased
        // becomes Item_purchased.
        val intent_category:String = ("Item purchased".replace(" ", "_"))
        val issue: String? = event.mParameters.get("issue")
        val price: String? = event.mParameters.get("price")
        val currency: String? = event.mParameters.get("currency")
        val params: Bundle = Bundle()
        // Issue, price and currency are copied as fb_content_id, fb_description and fb_currency,
        // with fb_content_type fixed at 1.
        params.putString("fb_content_id", issue)
        params.putString("fb_description", price)
        params.putString("fb_currency", currency)
        params.putString("fb_content_type", "1")
        logger!!.logEvent(intent_category, params)
    }
    else if ("Article Viewed" == event.mEventDescription) {
        val intent_category:String = ("Article Viewed".replace(" ", "_"))
        val params: Bundle = Bundle()
        // The engagement branches share one layout: action holds the issue, category the raw
        // description, and label a branch-specific parameter.
        params.putString("action", event.mParameters.get("issue"))
        params.putString("category", event.mEventDescription)
        params.putString("label", event.mParameters.get("article"))
        logger!!.logEvent(intent_category, params)
    }
    else if ("Video Played" == event.mEventDescription) {
        val intent_category:String = ("Video Played".replace(" ", "_"))
        val params: Bundle = Bundle()
        params.putString("action", event.mParameters.get("issue"))
        params.putString("category", event.mEventDescription)
        // All three video branches take their label from the video id parameter.
        params.putString("label", event.mParameters.get("video id"))
        logger!!.logEvent((intent_category.replace(" ", "_")), params)
    }
     else if ("Video Start" == event.mEventDescription) {
        val intent_category:String = ("Video Start".replace(" ", "_"))
        val params: Bundle= Bundle()
        params.putString("action", event.mParameters.get("issue"))
        params.putString("category", event.mEventDescription)
        params.putString("label", event.mParameters.get("video id"))
        logger!!.logEvent((intent_category.replace(" ", "_")), params)
    }
    else if ("Video Complete" == event.mEventDescription) {
        val intent_category:String = ("Video Complete".replace(" ", "_"))
        val params: Bundle= Bundle()
        params.putString("action", event.mParameters.get("issue"))
        params.putString("category", event.mEventDescription)
        params.putString("label", event.mParameters.get("video id"))
        logger!!.logEvent((intent_category.replace(" ", "_")), params)
    }
    else if ("Vertical Bookmarked" == event.mEventDescription) {
        val intent_category:String = ("Vertical Bookmarked".replace(" ", "_"))
        val params: Bundle= Bundle()
        params.putString("action", event.mParameters.get("issue"))
        params.putString("category", event.mEventDescription)
        params.putString("label", event.mParameters.get("article"))
        logger!!.logEvent(intent_category, params)
    }
    else if ("Link Area" == event.mEventDescription) {
        val intent_category:String = ("Link Area".replace(" ", "_"))
        val params: Bundle= Bundle()
        params.putString("action", event.mParameters.get("issue"))
        params.putString("category", event.mEventDescription)
        // Link Area takes its label from the link parameter.
        params.putString("label", event.mParameters.get("link"))
        logger!!.logEvent(intent_category, params)
    }
    else if ("Issue Opened" == event.mEventDescription) {
        val intent_category:String = ("Issue Opened".replace(" ", "_"))
        val params: Bundle= Bundle()
        // Issue Opened sends only action and category, with no label.
        params.putString("action", event.mParameters.get("issue"))
        params.putString("category", event.mEventDescription)
        logger!!.logEvent(intent_category, params)
    }
    else {
        // Any description not matched above is logged under the single name Others, with the real
        // description kept only in the category parameter.
        val params: Bundle = Bundle()
        params.putString("action", event.mParameters.get("issue"))
        params.putString("category", event.mEventDescription)
        params.putString("label", event.mParameters.get("article"))
        logger!!.logEvent("Others", params)

    }
}

    override fun onActivityResumed(activity: Activity) {
        // Each resumed activity gets a fresh activation and logger, so events after a resume go
        // through the logger of that activity.
        AppEventsLogger.activateApp(activity.application, mFacebookApiKey)
        logger = AppEventsLogger.newLogger(activity)
    }


    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {

    }

    init {
        AppEventsLogger.activateApp(activity.application, appApiKey)

        this.logger = AppEventsLogger.newLogger(activity)

    }

}
