/*
 * Fans analytics events and activity lifecycle callbacks out to a list of handlers, in the order
 * they were added. The single instance is created on first access of instance, and its constructor
 * subscribes it to the default EventBus, so AnalyticsEvents posted there reach
 * onEventBackgroundThread. Lifecycle callbacks reach the handlers only once this object is
 * registered with an Application. A handler added later misses anything dispatched before it was
 * added.
 */
package com.alvavex.designd.analytics

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.alvavex.svenbenny.applib.analytics.AnalyticsHandler
import com.alvavex.svenbenny.mibkit.events.AnalyticsEvent
import de.greenrobot.event.EventBus

/**
 * Singleton class to broadcast analytics events to different tracking providers.
 */
class AnalyticsManager private constructor() : Application.ActivityLifecycleCallbacks {

    /**
     * Duplicates are allowed: a handler added twice gets every callback twice.
     */
    private val handlers = ArrayList<AnalyticsHandler>()

    init {
        // The subscription starts when the instance is first touched, so events posted to the bus
        // before that are never delivered here.
        EventBus.getDefault().register(this)
    }

    /**
     * Provides lazy loading for singleton instance.
     * See "Initialization on Demand Holder idiom."
     */
    companion object {
        /**
         * The lazy delegate and the holder object both defer construction, and with it the bus
         * registration, until the first read.
         */
        val instance: AnalyticsManager by lazy { InstanceHolder.instance }
    }

    private object InstanceHolder {
        val instance = AnalyticsManager()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        for (i in handlers.indices) handlers[i].onActivityCreated(activity, savedInstanceState)
    }

    override fun onActivityDestroyed(activity: Activity) {
        for (i in handlers.indices) handlers[i].onActivityDestroyed(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        for (i in handlers.indices) handlers[i].onActivityPaused(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        for (i in handlers.indices) handlers[i].onActivityResumed(activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        for (i in handlers.indices) handlers[i].onActivitySaveInstanceState(activity, outState)
    }

    override fun onActivityStarted(activity: Activity) {
        for (i in handlers.indices) handlers[i].onActivityStarted(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        for (i in handlers.indices) handlers[i].onActivityStopped(activity)
    }

    /**
     * Passes an event to all handlers.
     */
    fun onEventBackgroundThread(event: AnalyticsEvent) {
        // With EventBus this method runs off the main thread. Handlers run one after another, so
        // an exception from one handler skips the handlers after it.
        for (i in handlers.indices) handlers[i].handleEvent(event)
    }

    fun addHandler(handler: AnalyticsHandler) {
        handlers.add(handler)
    }

    fun addHandlers(handlers : Collection<AnalyticsHandler>) {
        this.handlers.addAll(handlers)
    }

    fun removeHandler(handler: AnalyticsHandler) {
        // Removes only the first equal entry and does nothing if the handler is absent.
        handlers.remove(handler)
    }
}
