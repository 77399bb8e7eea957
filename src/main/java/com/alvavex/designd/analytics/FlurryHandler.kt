/*
 * Forwards analytics events to Flurry and ties Flurry sessions to activity start and stop. The
 * init block builds the agent with logging off and opens a first session on the given context.
 * handleEvent uses only the first case that matches, and it uses the event description to start
 * and end one timed event.
 */
package com.alvavex.designd.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.flurry.android.FlurryAgent
import com.alvavex.svenbenny.applib.analytics.AnalyticsHandler
import com.alvavex.svenbenny.mibkit.events.AnalyticsEvent

class FlurryHandler(context: Context, private val key: String) : AnalyticsHandler {


    init {
        FlurryAgent.Builder().withLogEnabled(false).build(context, key)
        FlurryAgent.onStartSession(context)
    }

    override fun handleEvent(event: AnalyticsEvent) {
        // "Article Entered" opens a timed "Article Viewed" with the event parameters. A later
        // "Article Viewed" that carries "duration" ends it. One without "duration" falls through
        // to the screen tag or to a plain log.
        if ("Article Entered" == event.mEventDescription) {
            // Change description for Flurry.
            FlurryAgent.logEvent("Article Viewed", event.mParameters, true)
        } else if ("Article Viewed" == event.mEventDescription &&
                event.mParameters.containsKey("duration")) {

            // End the timed event.
            FlurryAgent.endTimedEvent(event.mEventDescription)
        } else if (event.mScreenTag != null) {
            // A screen tag wins over the description, and the parameters are not sent.
            FlurryAgent.logEvent(event.mScreenTag)
        } else {
            FlurryAgent.logEvent(event.mEventDescription, event.mParameters)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

    override fun onActivityDestroyed(activity: Activity) = Unit

    override fun onActivityPaused(activity: Activity) = Unit

    override fun onActivityResumed(activity: Activity) = Unit

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    /**
     * Each activity start opens a session and each stop below ends one, so the sessions follow
     * activity visibility.
     */
    override fun onActivityStarted(activity: Activity) {
        FlurryAgent.onStartSession(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        FlurryAgent.onEndSession(activity)
    }

}
