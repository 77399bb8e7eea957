/*
 * Immutable analytics event for a finished page download, holding the page id and title set in the
 * constructor; toString prints both in quotes.
 */
package com.alvavex.semblekit.analytics.events;

public class PageDownloadCompleteEvent extends AnalyticsEvent {
    public final String pageId, pageTitle;

    public PageDownloadCompleteEvent(String pageId, String pageTitle) {
        this.pageId = pageId;
        this.pageTitle = pageTitle;
    }

    @Override
    public String toString() {
        return "PageDownloadCompleteEvent{" +
                "pageId='" + pageId + '\'' +
                ", pageTitle='" + pageTitle + '\'' +
                '}';
    }
}
