/*
 * Sends analytics hits to Google Analytics through a Tracker for one tracking ID. The constructor
 * creates the tracker, and onActivityResumed replaces it with a new one for the same ID; no other
 * lifecycle callback does anything. handleEvent turns each AnalyticsEvent into at most one hit: a
 * screen view for tagged events, an e-commerce item for purchases, or an event hit for everything
 * else. It returns without sending whenever a parameter that branch requires is missing.
 */
package com.alvavex.svenbenny.applib.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import com.alvavex.svenbenny.mibkit.events.AnalyticsEvent

class GoogleAnalyticsHandler
/***********************************************************************************************
 * Constructors
 */
(context: Context, private val trackingId: String) : AnalyticsHandler {
    // setScreenName changes this object, so a screen name set for one hit stays on it for later
    // hits until it is set again or the tracker is replaced.
    private var tracker: Tracker


    /***********************************************************************************************
     * AnalyticsHandler
     */

    override fun handleEvent(event: AnalyticsEvent) {
        // Article Entered is dropped before any other test, even when it carries a screen tag.
        if ("Article Entered" == event.mEventDescription) {
            // ignore this
            return
        }

        // A screen tag takes precedence over every description branch below, so a tagged purchase
        // is sent only as a screen view.
        if (event.mScreenTag != null) {
            tracker.setScreenName(event.mScreenTag)
            tracker.send(HitBuilders.AppViewBuilder().build())
        } else if ("Item purchased" == event.mEventDescription) {
            val issue: String? = event.mParameters.get("issue")
            val price: String? = event.mParameters.get("price")
            var priceValue: Double
            if (price != null)
                priceValue = price.toDouble()
            else
                priceValue = 0.toDouble()
            val currency: String? = event.mParameters.get("currency")

            // Without issue or currency no item hit is sent; price is never required.
            if (issue == null || currency == null) {
                return
            }

            // Each purchase gets a fresh random UUID as its transaction ID, the issue as item name
            // and a quantity of 1.
            val item = HitBuilders.ItemBuilder()
                    .setTransactionId(java.util.UUID.randomUUID().toString())
                    .setName(issue)
                    .setPrice(priceValue)
                    .setCurrencyCode(currency)
                    .setQuantity(1)
                    .build()
            if (item != null) {
                tracker.send(item)
            }

        } else if ("Article Viewed" == event.mEventDescription) {
            // The screen name is set to Reading before the parameter checks, so it changes even
            // when the hit is then skipped.
            tracker.setScreenName("Reading")
            val issue: String? = event.mParameters.get("issue")
            if (issue == null) {
                return
            }
            val article: String? = event.mParameters.get("article")
            if (article == null) {
                return
            }

            // Event hits here and in the branches below use the issue as action, the description
            // as category and a branch-specific parameter as label.
            val eventHit = HitBuilders.EventBuilder()
                    .setAction(issue)
                    .setCategory(event.mEventDescription)
                    .setLabel(article)
                    .build()
            if (eventHit != null) {
                tracker.send(eventHit)
            }
        } else if ("Video Played" == event.mEventDescription) {
            tracker.setScreenName("Reading")
            val issue: String? = event.mParameters.get("issue")
            if (issue == null) {
                return
            }
            // Video events need both issue and video id; the video id becomes the label.
            val videoid: String? = event.mParameters.get("video id")
            if (videoid == null) {
                return
            }

            val eventHit = HitBuilders.EventBuilder()
                    .setAction(issue)
                    .setCategory(event.mEventDescription)
                    .setLabel(videoid)
                    .build()
            if (eventHit != null) {
                tracker.send(eventHit)
            }
        } else if ("Video Start" == event.mEventDescription) {
            tracker.setScreenName("Reading")
            val issue: String? = event.mParameters.get("issue")
            if (issue == null) {
                return
            }
            val videoid: String? = event.mParameters.get("video id")
            if (videoid == null) {
                return
            }

            val eventHit = HitBuilders.EventBuilder()
                    .setAction(issue)
                    .setCategory(event.mEventDescription)
                    .setLabel(videoid)
                    .build()
            if (eventHit != null) {
                tracker.send(eventHit)
            }
        } else if ("Video Complete" == event.mEventDescription) {
            tracker.setScreenName("Reading")
            val issue: String? = event.mParameters.get("issue")
            if (issue == null) {
                return
            }
            val videoid: String? = event.mParameters.get("video id")
            if (videoid == null) {
                return
            }

            val eventHit = HitBuilders.EventBuilder()
                    .setAction(issue)
                    .setCategory(event.mEventDescription)
                    .setLabel(videoid)
                    .build()
            if (eventHit != null) {
                tracker.send(eventHit)
            }
        } else if ("Vertical Bookmarked" == event.mEventDescription) {
            tracker.setScreenName("Reading")
            val issue: String? = event.mParameters.get("issue")
            if (issue == null) {
                return
            }
            val article: String? = event.mParameters.get("article")
            if (article == null) {
                return
            }

            val eventHit = HitBuilders.EventBuilder()
                    .setAction(issue)
                    .setCategory(event.mEventDescription)
                    .setLabel(article)
                    .build()
            if (eventHit != null) {
                tracker.send(eventHit)
            }
        } else if ("Link Area" == event.mEventDescription) {
            tracker.setScreenName("Reading")
            val issue: String? = event.mParameters.get("issue")
            if (issue == null) {
                return
            }
            // Link Area takes its label from the link parameter.
            val link: String? = event.mParameters.get("link")
            if (link == null) {
                return
            }

            val eventHit = HitBuilders.EventBuilder()
                    .setAction(issue)
                    .setCategory(event.mEventDescription)
                    .setLabel(link)
                    .build()
            if (eventHit != null) {
                tracker.send(eventHit) }
        }
        else if ("Issue Opened" == event.mEventDescription) {
            // Issue Opened needs only issue, sends no label, and leaves the screen name unchanged.
            val issue: String? = event.mParameters.get("issue")
            if (issue == null) {
                return
            }

            val eventHit = HitBuilders.EventBuilder()
                    .setAction(issue)
                    .setCategory(event.mEventDescription)
                    .build()
            if (eventHit != null) {
                tracker.send(eventHit) }

        }
        else {
            // Any unmatched description is sent as the category, but only when both issue and
            // article are present.
            val issue: String? = event.mParameters.get("issue")
            if (issue == null) {
                return
            }
            val article: String? = event.mParameters.get("article")
            if (article == null) {
                return
            }

            val eventHit = HitBuilders.EventBuilder()
                    .setAction(issue)
                    .setCategory(event.mEventDescription)
                    .setLabel(article)
                    .build()
            if (eventHit != null) {
                tracker.send(eventHit)
            }
        }
    }

    override fun onActivityResumed(activity: Activity) {
        val ga:GoogleAnalytics= GoogleAnalytics.getInstance(activity.applicationContext)
        // Every resume swaps in a new tracker for the same ID, so hits that follow go through it
        // rather than the one created before.
        tracker = ga.newTracker(trackingId)

    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {


    }

    override fun onActivityStopped(activity: Activity) {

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
        // GoogleAnalytics.getInstance is looked up from the application context here and in
        // onActivityResumed, so both trackers come from the same app-wide instance.
        val ga:GoogleAnalytics= GoogleAnalytics.getInstance(context.applicationContext)
        tracker = ga.newTracker(trackingId)


    }
}
