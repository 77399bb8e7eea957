/*
 * Immutable analytics event for a paused page, carrying the page id and title given to the
 * constructor; toString quotes both, printing null as 'null'.
 */
package com.alvavex.semblekit.analytics.events;

public class PausedPageEvent extends AnalyticsEvent {
    public final String pageId, pageTitle;

    public PausedPageEvent(String pageId, String pageTitle) {
        this.pageId = pageId;
        this.pageTitle = pageTitle;
    }

    @Override
    public String toString() {
        return "PausedPageEvent{" +
                "pageId='" + pageId + '\'' +
                ", pageTitle='" + pageTitle + '\'' +
                '}';
    }
}
