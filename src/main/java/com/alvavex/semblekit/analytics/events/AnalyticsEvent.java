package com.alvavex.semblekit.analytics.events;

/**
 * Base of the grid's analytics events, which are posted on the EventBus.
 */
public abstract class AnalyticsEvent {
}
