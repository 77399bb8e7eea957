package com.alvavex.semblekit.events;

/**
 * Posted when a page's content could not be downloaded.
 */
public class DownloadFailedEvent {
    /**
     * Matches the pageId of the DownloadPageEvent that asked for the download.
     */
    public final String pageId;

    public DownloadFailedEvent(String pageId) {
        this.pageId = pageId;
    }

    @Override
    public String toString() {
        return "DownloadFailedEvent{" +
                "pageId='" + pageId + '\'' +
                '}';
    }
}
