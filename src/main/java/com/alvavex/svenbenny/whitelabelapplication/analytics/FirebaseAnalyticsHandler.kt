/*
 * Forwards app analytics events to Firebase Analytics by turning each event's description into a
 * Firebase event name and its parameters into a Bundle. handleEvent runs a fixed chain of checks,
 * and the first match returns. The chain covers dropped events, screen tags, a purchase, and
 * reading events that also set the current screen to "Reading". It then covers issue download and
 * open events, and finally a catch-all logged as "Others". The Firebase instance is fetched at
 * construction and fetched again each time an activity resumes.
 */
package com.alvavex.svenbenny.whitelabelapplication.analytics

import android.app.Activity
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.alvavex.svenbenny.applib.analytics.AnalyticsHandler
import com.alvavex.svenbenny.mibkit.events.AnalyticsEvent

class FirebaseAnalyticsHandler(activity: Activity) : AnalyticsHandler {

    /**
     * Passed to every setCurrentScreen call; it is assigned only here, so it remains the
     * constructor's activity even after onActivityResumed replaces the Firebase instance.
     */
    internal var activity: Activity = activity
    /**
     * Nullable only by declaration: init assigns it before any method can run, and handleEvent
     * relies on that when it dereferences it with !!.
     */
    private var mFirebaseAnalytics: FirebaseAnalytics? = null


    init {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity)
    }


    /**
     * Descriptions are matched with exact, case-sensitive equality, so a description that differs
     * only in case or spacing falls through to the "Others" branch at the end.
     */
    override fun handleEvent(event: AnalyticsEvent) {
        // Article entries are never sent to Firebase, even when the event also carries a screen
        // tag.
        if ("Article Entered" == event.mEventDescription) {
            return
        }

        // An event with a screen tag only updates the current screen and is not logged, whatever
        // its description; for example, an "Item purchased" event that has a screen tag records no
        // purchase.
        if (event.mScreenTag != null) {
            mFirebaseAnalytics!!.setCurrentScreen(activity, event.mScreenTag, null)
            return
        }

        if ("Item purchased" == event.mEventDescription) {
            // Event names replace spaces with underscores, so "Item purchased" is logged as
            // "Item_purchased"; the same rule gives "Article_Viewed", "Link_Area" and the other
            // names below.
            val eventName = "Item purchased".replace(" ", "_")
            val itemName = event.mParameters["issue"]
            val price = event.mParameters["price"]
            // A missing key yields null, and that null is stored as the bundle's string value.
            val currency = event.mParameters["currency"]

            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName)
            bundle.putString(FirebaseAnalytics.Param.PRICE, price)
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency)
            // Every purchase is counted as a single item.
            bundle.putString(FirebaseAnalytics.Param.QUANTITY, "1")

            mFirebaseAnalytics!!.logEvent(eventName, bundle)

            return
        }

        if ("Article Viewed" == event.mEventDescription) {
            val eventName = "Article Viewed".replace(" ", "_")
            // Reading events set the screen to "Reading" before logging, so the event that follows
            // is attributed to that screen.
            mFirebaseAnalytics!!.setCurrentScreen(activity, "Reading", null)

            val bundle = Bundle()
            // Reading events share one bundle shape: action holds the issue, category holds the
            // raw description with its spaces, and label holds a detail that differs by event.
            bundle.putString("action", event.mParameters["issue"])
            bundle.putString("category", event.mEventDescription)
            bundle.putString("label", event.mParameters["article"])

            mFirebaseAnalytics!!.logEvent(eventName, bundle)

            return
        }

        if ("Video Played" == event.mEventDescription) {
            val eventName = "Video Played".replace(" ", "_")
            mFirebaseAnalytics!!.setCurrentScreen(activity, "Reading", null)

            val bundle = Bundle()
            bundle.putString("action", event.mParameters["issue"])
            bundle.putString("category", event.mEventDescription)
            // Video events take their label from the "video id" parameter rather than from the
            // article.
            bundle.putString("label", event.mParameters["video id"])

            mFirebaseAnalytics!!.logEvent(eventName.replace(" ", "_"), bundle)

            return
        }

        if ("Video Start" == event.mEventDescription) {
            val eventName = "Video Start".replace(" ", "_")
            mFirebaseAnalytics!!.setCurrentScreen(activity, "Reading", null)

            val bundle = Bundle()
            bundle.putString("action", event.mParameters["issue"])
            bundle.putString("category", event.mEventDescription)
            bundle.putString("label", event.mParameters["video id"])

            mFirebaseAnalytics!!.logEvent(eventName.replace(" ", "_"), bundle)

            return
        }

        if ("Video Complete" == event.mEventDescription) {
            val eventName = "Video Complete".replace(" ", "_")
            mFirebaseAnalytics!!.setCurrentScreen(activity, "Reading", null)

            val bundle = Bundle()
            bundle.putString("action", event.mParameters["issue"])
            bundle.putString("category", event.mEventDescription)
            bundle.putString("label", event.mParameters["video id"])

            mFirebaseAnalytics!!.logEvent(eventName.replace(" ", "_"), bundle)

            return
        }

        if ("Vertical Bookmarked" == event.mEventDescription) {
            val eventName = "Vertical Bookmarked".replace(" ", "_")
            mFirebaseAnalytics!!.setCurrentScreen(activity, "Reading", null)

            val bundle = Bundle()
            bundle.putString("action", event.mParameters["issue"])
            bundle.putString("category", event.mEventDescription)
            bundle.putString("label", event.mParameters["article"])

            mFirebaseAnalytics!!.logEvent(eventName, bundle)
            return
        }

        if ("Link Area" == event.mEventDescription) {
            val eventName = "Link Area".replace(" ", "_")
            mFirebaseAnalytics!!.setCurrentScreen(activity, "Reading", null)

            val bundle = Bundle()
            bundle.putString("action", event.mParameters["issue"])
            bundle.putString("category", event.mEventDescription)
            bundle.putString("label", event.mParameters["link"])

            mFirebaseAnalytics!!.logEvent(eventName, bundle)
            return
        }

        // Issue download and open events leave the current screen unchanged and carry no label,
        // only the issue and the description.
        if ("Issue Download Started".equals(event.mEventDescription)) {
            val eventName = "Issue Download Started".replace(" ", "_")

            val bundle = Bundle()
            bundle.putString("action", event.mParameters["issue"])
            bundle.putString("category", event.mEventDescription)

            mFirebaseAnalytics!!.logEvent(eventName, bundle)
            return
        }

        if ("Issue Downloaded".equals(event.mEventDescription)) {
            val eventName = "Issue Downloaded".replace(" ", "_")

            val bundle = Bundle()
            bundle.putString("action", event.mParameters["issue"])
            bundle.putString("category", event.mEventDescription)

            mFirebaseAnalytics!!.logEvent(eventName, bundle)
            return
        }

        if ("Issue Download Failed".equals(event.mEventDescription)) {
            val eventName = "Issue Download Failed".replace(" ", "_")

            val bundle = Bundle()
            bundle.putString("action", event.mParameters["issue"])
            bundle.putString("category", event.mEventDescription)

            mFirebaseAnalytics!!.logEvent(eventName, bundle)
            return
        }

        if ("Issue Opened" == event.mEventDescription) {
            val eventName = "Issue Opened".replace(" ", "_")

            val bundle = Bundle()
            bundle.putString("action", event.mParameters["issue"])
            bundle.putString("category", event.mEventDescription)

            mFirebaseAnalytics!!.logEvent(eventName, bundle)
            return
        } else {

            // Catch-all for any description not matched above, including a null one; all such
            // events share the Firebase name "Others" and keep their own description only in the
            // category parameter.
            val bundle = Bundle()
            bundle.putString("action", event.mParameters["issue"])
            bundle.putString("category", event.mEventDescription)
            bundle.putString("label", event.mParameters["article"])

            mFirebaseAnalytics!!.logEvent("Others", bundle)
        }
    }

    override fun onActivityStarted(activity: Activity) {
        // doesnt implement
    }

    override fun onActivityStopped(activity: Activity) {
        // doesnt implement
    }

    override fun onActivityDestroyed(activity: Activity) {
        // doesnt implement
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // doesnt implement
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        // doesnt implement
    }

    /**
     * Fetches the Firebase instance again for the resumed activity; the other lifecycle callbacks
     * leave the handler unchanged.
     */
    override fun onActivityResumed(activity: Activity) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity)
    }

    override fun onActivityPaused(activity: Activity) {
    }

}
