/*
 * Reports app analytics events to Adobe Mobile Analytics as tracked states and ties lifecycle data
 * collection to activity resume and pause. handleEvent skips article views, then names the state
 * after a screen tag, an article or the event description, in that order of precedence.
 */
package com.alvavex.svenbenny.whitelabelapplication.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.adobe.mobile.Analytics
import com.adobe.mobile.Config
import com.alvavex.svenbenny.applib.analytics.AnalyticsHandler
import com.alvavex.svenbenny.mibkit.events.AnalyticsEvent
import java.util.Hashtable

/**
 * Analytics handler that reports events to Adobe Omniture.
 */
class OmnitureUpdateHandler(context: Context) : AnalyticsHandler {

    /**
     * Config receives the context before any tracking call can happen, with debug logging turned
     * off.
     */
    init {
        Config.setContext(context)
        Config.setDebugLogging(false);
    }

    override fun handleEvent(event: AnalyticsEvent) {

        if ("Article Viewed" == event.mEventDescription) {
            return
        }

        // create a Java Map with the item's parameters
        val map: MutableMap<String, Any> = Hashtable()
        // Copies the event parameters into a Hashtable that becomes the context data for the
        // tracked state.
        for (key in event.mParameters.entries) {
            map[key.key] = key.value
        }

        // Screen-tagged events are tracked by their tag alone, without context data.
        if (event.mScreenTag != null) {
            //mark this pageView/screen
            Analytics.trackState(event.mScreenTag, null);
            return;
        }

        if ("Article Entered" == event.mEventDescription) {
            // track page view now
            Analytics.trackState(event.mParameters["article"], map)
            return
        }

        // Any other event becomes a state named after its description, for example "Issue Opened".
        Analytics.trackState(event.mEventDescription, map)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // doesnt implement
    }

    override fun onActivityStarted(activity: Activity) {
        // doesnt implement
    }

    /**
     * Collection starts on each resume and pauses on the following pause.
     */
    override fun onActivityResumed(activity: Activity) {
        Config.collectLifecycleData(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        Config.pauseCollectingLifecycleData()
    }

    override fun onActivityStopped(activity: Activity) {
        // doesnt implement
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        // doesnt implement
    }

    override fun onActivityDestroyed(activity: Activity) {
        // doesnt implement
    }
}
