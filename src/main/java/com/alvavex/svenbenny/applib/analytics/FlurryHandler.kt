/*
 * Sends analytics to Flurry. The constructor builds the agent with the key and Flurry's log output
 * disabled, then opens a session on the given context; after that each started activity opens a
 * session and each stopped one ends it. handleEvent turns Article Entered and a later Article
 * Viewed with a duration into one timed event.
 */
package com.alvavex.svenbenny.applib.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.flurry.android.FlurryAgent
import com.alvavex.svenbenny.mibkit.events.AnalyticsEvent

class FlurryHandler
/***********************************************************************************************
 * Constructor(s)
 */
(context: Context, private val key: String) : AnalyticsHandler {


    /***********************************************************************************************
     * AnalyticsHandler
     */
    override fun onActivityResumed(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {
        FlurryAgent.onEndSession(activity)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }

    override fun onActivityStarted(activity: Activity) {
        FlurryAgent.onStartSession(activity)
    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {

    }


    /***********************************************************************************************
     * Event Handling
     */
    override fun handleEvent(event: AnalyticsEvent) {
        //check to see what kind of event this is and handle it accordingly
        if ("Article Entered" == event.mEventDescription) {
            // The true flag starts a timed event named Article Viewed, which stays open until
            // endTimedEvent with that name.
            FlurryAgent.logEvent("Article Viewed", event.mParameters, true)
            return
        } else if ("Article Viewed" == event.mEventDescription && event.mParameters.containsKey("duration")) {
            // The description here is Article Viewed, so this closes the event opened above; an
            // Article Viewed without duration falls through and is logged as an ordinary event.
            FlurryAgent.endTimedEvent(event.mEventDescription)
            return
        } else if (event.mScreenTag != null) {
            FlurryAgent.logEvent(event.mScreenTag)
            return
        } else {
            // Other events go out under their description with their parameters unchanged.
            FlurryAgent.logEvent(event.mEventDescription, event.mParameters)
        }
    }


    /***********************************************************************************************
     * Constructor
     */
    init {
        FlurryAgent.Builder()
                .withLogEnabled(false)
                .build(context, key)

        FlurryAgent.onStartSession(context)
    }
}
