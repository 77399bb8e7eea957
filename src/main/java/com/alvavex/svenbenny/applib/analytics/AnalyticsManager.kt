/*
 * Fans analytics out from one process-wide instance to a list of AnalyticsHandler objects.
 * Building the instance through the instance getter registers it with the default greenrobot
 * EventBus, so from then on every AnalyticsEvent posted there reaches onEventBackgroundThread,
 * which hands it to each handler in list order. The same list also receives each Activity
 * lifecycle callback the manager gets. An event or callback reaches only the handlers in the list
 * at that moment, so handlers should be added with initialize or addHandler first.
 */
package com.alvavex.svenbenny.applib.analytics

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.alvavex.svenbenny.mibkit.events.AnalyticsEvent
import de.greenrobot.event.EventBus
import java.util.ArrayList

/**
 * This class is a singleton that manages sending analytics to all registered [AnalyticsHandler]s
 * that were registered via [AnalyticsManager.initialize]. It listens for [AnalyticsEvent]s on
 * the [de.greenrobot.event.EventBus] and forwards them to the individual handlers for processing.
 *
 *
 * Additionally, this class is an [android.app.Application.ActivityLifecycleCallbacks] and
 * forwards all of the callbacks that it receives to each of the registered handlers, in case they
 * need to handle the events themselves.
 */
class AnalyticsManager private constructor() : Application.ActivityLifecycleCallbacks {

    /**
     * Shared by the event path and the lifecycle path; insertion order is call order, and a
     * handler added twice is called twice.
     */
    private val mHandlers: MutableList<AnalyticsHandler>

    init {
        this.mHandlers = ArrayList()
        // Registration happens in the constructor, so the single instance starts receiving
        // AnalyticsEvents as soon as the getter first builds it.
        EventBus.getDefault().register(this)
    }


    /***********************************************************************************************
     * ActivityLifecycleCallbacks
     */
    override fun onActivityResumed(activity: Activity) {
        // Every lifecycle callback uses this loop: size is read once, then handlers are called by
        // index in list order; an empty list makes the callback do nothing.
        var i = 0
        val size = this.mHandlers.size
        while (i < size) {
            this.mHandlers[i].onActivityResumed(activity)
            i++
        }
    }

    override fun onActivityStopped(activity: Activity) {
        var i = 0
        val size = this.mHandlers.size
        while (i < size) {
            this.mHandlers[i].onActivityStopped(activity)
            i++
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        var i = 0
        val size = this.mHandlers.size
        while (i < size) {
            this.mHandlers[i].onActivityCreated(activity, savedInstanceState)
            i++
        }
    }

    override fun onActivityStarted(activity: Activity) {
        var i = 0
        val size = this.mHandlers.size
        while (i < size) {
            this.mHandlers[i].onActivityStarted(activity)
            i++
        }
    }

    override fun onActivityPaused(activity: Activity) {
        var i = 0
        val size = this.mHandlers.size
        while (i < size) {
            this.mHandlers[i].onActivityPaused(activity)
            i++
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        var i = 0
        val size = this.mHandlers.size
        while (i < size) {
            this.mHandlers[i].onActivitySaveInstanceState(activity, outState)
            i++
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        var i = 0
        val size = this.mHandlers.size
        while (i < size) {
            this.mHandlers[i].onActivityDestroyed(activity)
            i++
        }
    }


    /***********************************************************************************************
     * Public Methods
     */
    fun initialize(handlers: Collection<AnalyticsHandler>) {
        // Appends rather than replaces, so passing the same collection twice registers each
        // handler twice.
        this.mHandlers.addAll(handlers)
    }

    fun addHandler(handler: AnalyticsHandler) {
        this.mHandlers.add(handler)
    }

    fun removeHandler(handler: AnalyticsHandler) {
        // Removes only the first equal entry; removing a handler that is not in the list does
        // nothing.
        this.mHandlers.remove(handler)
    }

    @Throws(CloneNotSupportedException::class)
    fun clone(): Any {
        // Always throws, so the singleton cannot be duplicated through clone.
        throw CloneNotSupportedException("Class is singleton")
    }


    /***********************************************************************************************
     * Event Handlers
     */
    fun onEventBackgroundThread(event: AnalyticsEvent) {
        // EventBus picks this method by its name and AnalyticsEvent parameter and runs it on a
        // background thread, so handlers' handleEvent runs there, not on the main thread where
        // lifecycle callbacks arrive.
        var i = 0
        val size = this.mHandlers.size
        while (i < size) {
            this.mHandlers[i].handleEvent(event)
            i++
        }
    }

    companion object {
        @Volatile
        private var sAnalyticsManager: AnalyticsManager? = null


        /***********************************************************************************************
         * Singleton Instantiation
         */
        val instance: AnalyticsManager?
            @Synchronized get() {
                // The volatile field is tested once without the class lock and again inside it, so
                // at most one AnalyticsManager is constructed and registered; once this getter
                // returns, the result is never null.
                if (sAnalyticsManager == null) {
                    synchronized(AnalyticsManager::class.java) {
                        if (sAnalyticsManager == null) {
                            sAnalyticsManager = AnalyticsManager()
                        }
                    }
                }

                return sAnalyticsManager
            }
    }
}
