/*
 * Sends each AnalyticsEvent to the ADMS_Measurement shared instance as either a state-tracking
 * call or a link-tracking call, and ties that library's session to activity resume and pause. The
 * init block configures the shared instance from a context. handleEvent later fetches that same
 * instance without a context, and the lifecycle callbacks fetch it by activity.
 */
package com.alvavex.svenbenny.applib.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.adobe.adms.measurement.ADMS_Measurement
import com.alvavex.svenbenny.mibkit.events.AnalyticsEvent
import java.util.Hashtable

class OmnitureHandler(context: Context,
                      reportSuiteIDs: String,
                      trackingServer: String,
                      private var enableOfflineTracking: Boolean)
    : AnalyticsHandler {

    init {
        val measurementRef = ADMS_Measurement.sharedInstance(context)
        measurementRef.configureMeasurement(reportSuiteIDs, trackingServer)
        measurementRef.setDebugLogging(false)
    }

    /**
     * Picks one call per event. A non-null screen tag wins and is sent without parameters.
     * Otherwise, "Link Area" becomes an "o" link named by the "link" parameter, "Article Entered"
     * becomes a state named by the "article" parameter, and any other description is itself the
     * state name. For example, "Share" with {a=1} becomes trackAppState("Share", {a=1}).
     */
    override fun handleEvent(event: AnalyticsEvent) {
        if ("Article Viewed" == event.mEventDescription) {
            return //When page is viewed don't fire track state event
        }

        val measurementRef = ADMS_Measurement.sharedInstance()
        // Hashtable throws on null keys or values, so mParameters must be non-null and hold no
        // nulls for every event that gets past the skip above, even screen-tag ones.
        val processedInformation = Hashtable<String?, Any?>()
        for ((key, value) in event.mParameters!!) {
            processedInformation[key] = value
        }
        if (null != event.mScreenTag) {
            measurementRef.trackAppState(event.mScreenTag)
        } else {
            if ("Link Area" == event.mEventDescription) {
                measurementRef.trackLink(event.mParameters["link"], "o", event.mParameters["link type"], processedInformation, null)
            } else {

                if ("Article Entered" == event.mEventDescription) {
                    measurementRef.trackAppState(event.mParameters["article"], processedInformation)
                } else {
                    measurementRef.trackAppState(event.mEventDescription, processedInformation)
                }
            }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }

    override fun onActivityStarted(activity: Activity) {

    }

    /**
     * Every resume reapplies the offline setting and the 10000-hit limit before starting the
     * session that onActivityPaused stops.
     */
    override fun onActivityResumed(activity: Activity) {
        val measurementRef = ADMS_Measurement.sharedInstance(activity)
        measurementRef.setOfflineTrackingEnabled(enableOfflineTracking)
        measurementRef.setOfflineHitLimit(10000)
        measurementRef.startActivity(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        val measurementRef = ADMS_Measurement.sharedInstance(activity)
        measurementRef.stopActivity()
    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {

    }

}
