package com.alvavex.svenbenny.applib.analytics

import android.app.Activity
import android.os.Bundle
import com.alvavex.svenbenny.mibkit.events.AnalyticsEvent

/**
 * One analytics service as [AnalyticsManager] drives it: every [AnalyticsEvent] posted on the
 * EventBus, on the EventBus background thread, and the Activity lifecycle callbacks of the
 * application.
 */
interface AnalyticsHandler {

    /**
     * This is called for each event on the EventBus background thread, not the main thread, so it
     * must not touch views.
     */
    fun handleEvent(event: AnalyticsEvent)

    /**
     * Each lifecycle method is called once per activity and transition.
     */
    fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?)

    fun onActivityStarted(activity: Activity)

    fun onActivityResumed(activity: Activity)

    fun onActivityPaused(activity: Activity)

    fun onActivityStopped(activity: Activity)

    fun onActivitySaveInstanceState(activity: Activity, outState: Bundle)

    fun onActivityDestroyed(activity: Activity)
}
