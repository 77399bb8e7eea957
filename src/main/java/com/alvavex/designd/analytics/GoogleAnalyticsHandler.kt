/*
 * Turns analytics events into Google Analytics hits on one Tracker, which is rebuilt on every
 * activity resume. The events are handled in order: "Article Entered" is dropped first. An event
 * with a screen tag then becomes a screen view. Otherwise the description chooses a purchase item
 * or an event hit. Each branch sends nothing when its required parameters are missing.
 */
package com.alvavex.designd.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import com.alvavex.svenbenny.applib.analytics.AnalyticsHandler
import com.alvavex.svenbenny.mibkit.events.AnalyticsEvent

class GoogleAnalyticsHandler(context : Context, private val trackingId: String): AnalyticsHandler {
    /**
     * This field is replaced in onActivityResumed, so a screen name set on the old tracker does
     * not carry over to the new one.
     */
    private var tracker : Tracker

    init {
        tracker = GoogleAnalytics.getInstance(context.applicationContext).newTracker(trackingId)
    }

    override fun handleEvent(event: AnalyticsEvent) {
        if ("Article Entered" == event.mEventDescription) {
            // Do not track this.
            return
        }

        // This check comes before any description test, so an event of any kind that has a screen
        // tag is sent only as a screen view.
        if (event.mScreenTag != null) {
            tracker.setScreenName(event.mScreenTag)

            // The hit picks up the screen name set just above, and that name also stays on the
            // tracker for later hits.
            val screenViewBuilder = HitBuilders.AppViewBuilder()
            tracker.send(screenViewBuilder.build())
        }
        else if ("Item purchased" == event.mEventDescription) {
            var item: Map<String, String>? = null
            val itemName = event.mParameters["issue"]
            val priceAsString = event.mParameters["price"]
            // A missing price counts as 0.0, and "2.99" becomes 2.99. A non-numeric price throws
            // NumberFormatException out of handleEvent.
            val price = if (priceAsString == null) 0.0 else java.lang.Double.parseDouble(priceAsString)
            val currencyCode = event.mParameters["currency"]
            // Both "issue" and "currency" must be present, otherwise no hit is sent. The quantity
            // is always 1.
            if (itemName != null && currencyCode != null) {
                item = HitBuilders.ItemBuilder()
                        .setName(itemName)
                        .setPrice(price)
                        .setCurrencyCode(currencyCode)
                        .setQuantity(1)
                        .build()
            }

            if (item != null) {
                tracker.send(item)
            }
        }
        else if ("Article Viewed" == event.mEventDescription) {
            // "Reading" stays as the tracker's screen name for later hits until another
            // setScreenName call.
            tracker.setScreenName("Reading")

            var eventEvent: Map<String, String>? = null
            val mainEvent = event.mParameters["issue"]
            if (mainEvent != null) {
                val subEvent = event.mParameters["article"]
                if (subEvent != null) {
                    // For example, issue "12" and article "Intro" give action "12", category
                    // "Article Viewed" and label "Intro". Without both values nothing is sent.
                    eventEvent = HitBuilders.EventBuilder()
                            .setAction(mainEvent)
                            .setCategory(event.mEventDescription)
                            .setLabel(subEvent).build()
                }

            }
            if (eventEvent != null) {
                tracker.send(eventEvent)
            }
        }
        else if ("Video Played" == event.mEventDescription) {
            tracker.setScreenName("Reading")
            var eventEvent: Map<String, String>? = null
            val mainEvent = event.mParameters["issue"]
            if (mainEvent != null) {
                // This is the same as the article branch, but the label comes from "video id".
                val subEvent = event.mParameters["video id"]
                if (subEvent != null) {
                    eventEvent = HitBuilders.EventBuilder()
                            .setAction(mainEvent)
                            .setCategory(event.mEventDescription)
                            .setLabel(subEvent).build()
                }

            }
            if (eventEvent != null) {
                tracker.send(eventEvent)
            }
        }
        else if ("Vertical Bookmarked" == event.mEventDescription) {
            tracker.setScreenName("Reading")
            var eventEvent: Map<String, String>? = null
            val mainEvent = event.mParameters["issue"]
            if (mainEvent != null) {
                // This uses the same keys and event shape as "Article Viewed", under its own
                // category.
                val subEvent = event.mParameters["article"]
                if (subEvent != null) {
                    eventEvent = HitBuilders.EventBuilder()
                            .setAction(mainEvent)
                            .setCategory(event.mEventDescription)
                            .setLabel(subEvent).build()
                }

            }
            if (eventEvent != null) {
                tracker.send(eventEvent)
            }
        }
        else if ("Link Area" == event.mEventDescription) {
            tracker.setScreenName("Reading")
            var eventEvent: Map<String, String>? = null
            val mainEvent = event.mParameters["issue"]
            if (mainEvent != null) {
                // Here the label is the "link" parameter.
                val subEvent = event.mParameters["link"]
                if (subEvent != null) {
                    eventEvent = HitBuilders.EventBuilder()
                            .setAction(mainEvent)
                            .setCategory(event.mEventDescription)
                            .setLabel(subEvent).build()
                }

            }
            if (eventEvent != null) {
                tracker.send(eventEvent)
            }
        }
        else if ("Issue Opened" == event.mEventDescription) {
            // Only "issue" is needed here. No label is set and the screen name is left unchanged.
            val mainEvent = event.mParameters["issue"]
            if (mainEvent != null) {
                val eventEvent = HitBuilders.EventBuilder()
                        .setAction(mainEvent)
                        .setCategory(event.mEventDescription)
                        .build()

                if (eventEvent != null) {
                    tracker.send(eventEvent)
                }
            }
        }
        else {
            // Any other description is sent only when both "issue" and "article" are present, and
            // the current screen name is kept.
            var eventEvent: Map<String, String>? = null
            val mainEvent = event.mParameters["issue"]
            if (mainEvent != null) {
                val subEvent = event.mParameters["article"]
                if (subEvent != null) {
                    eventEvent = HitBuilders.EventBuilder()
                            .setAction(mainEvent)
                            .setCategory(event.mEventDescription)
                            .setLabel(subEvent).build()
                }

            }
            if (eventEvent != null) {
                tracker.send(eventEvent)
            }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

    override fun onActivityDestroyed(activity: Activity) = Unit

    override fun onActivityPaused(activity: Activity) = Unit

    override fun onActivityResumed(activity: Activity) {
        // A new tracker is made from trackingId on every resume.
        tracker = GoogleAnalytics.getInstance(activity.applicationContext).newTracker(trackingId)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    override fun onActivityStarted(activity: Activity) = Unit

    override fun onActivityStopped(activity: Activity) = Unit

}
