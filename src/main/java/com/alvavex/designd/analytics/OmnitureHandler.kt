/*
 * Reports analytics events as Adobe measurement app states or link tracks. The constructor
 * configures the shared measurement instance. handleEvent later fetches that instance without a
 * context, so it relies on the constructor having run first. Each activity pause stops measurement
 * and each resume restarts it, with offline tracking switched on.
 */
package com.alvavex.designd.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.adobe.adms.measurement.ADMS_Measurement
import com.alvavex.svenbenny.applib.analytics.AnalyticsHandler
import com.alvavex.svenbenny.mibkit.events.AnalyticsEvent
import java.util.Hashtable

class OmnitureHandler(context: Context, reportSuiteIDs: String, trackingServer: String) : AnalyticsHandler {


    init {
        val measurement = ADMS_Measurement.sharedInstance(context)
        measurement.configureMeasurement(reportSuiteIDs, trackingServer)
        measurement.setDebugLogging(false)
    }

    override fun handleEvent(event: AnalyticsEvent) {
        // This handler skips "Article Viewed" but reports "Article Entered" as a state named after
        // the article.
        if ("Article Viewed" == event.mEventDescription) {
            // Do not track this.
            return
        }
        val measurement = ADMS_Measurement.sharedInstance()
        // The event parameters are copied into a Hashtable for the calls below.
        val data = Hashtable<String, Any>()
        for ((key, value) in event.mParameters) {
            data[key] = value
        }
        val screenTag = event.mScreenTag
        if (screenTag != null) {
            // A screen tag is reported by itself, without the parameter data.
            measurement.trackAppState(screenTag)
        } else if (event.mEventDescription == "Link Area") {
            // The link name comes from "link" and the link type from "link type", along with all
            // the parameters.
            measurement.trackLink(event.mParameters["link"], "o", event.mParameters["link type"], data, null)
        } else if ("Article Entered" == event.mEventDescription) {
            // The state name is the "article" parameter, not the description.
            measurement.trackAppState(event.mParameters["article"], data)
        } else {
            measurement.trackAppState(event.mEventDescription, data)
        }
    }

    override fun onActivityPaused(activity: Activity) {
        ADMS_Measurement.sharedInstance(activity).stopActivity()
    }

    override fun onActivityResumed(activity: Activity) {
        val measurement = ADMS_Measurement.sharedInstance(activity)
        measurement.setOfflineTrackingEnabled(true)
        // The offline settings are applied again on every resume, before measurement starts for
        // the activity.
        measurement.setOfflineHitLimit(10000)
        measurement.startActivity(activity)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

    override fun onActivityDestroyed(activity: Activity) = Unit

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    override fun onActivityStarted(activity: Activity) = Unit

    override fun onActivityStopped(activity: Activity) = Unit

}
