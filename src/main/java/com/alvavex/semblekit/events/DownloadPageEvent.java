package com.alvavex.semblekit.events;

/**
 * Posted by a page whose content folder is missing, asking for the page to be downloaded; the
 * answer is a DownloadProgressEvent, DownloadCompleteEvent or DownloadFailedEvent with the same
 * page id.
 */
public class DownloadPageEvent {
    /**
     * The answers carry the same id, so listeners match them to this page by it.
     */
    public final String pageId;

    public DownloadPageEvent(String pageId) {
        this.pageId = pageId;
    }

    @Override
    public String toString() {
        return "DownloadPageEvent{" +
                "pageId='" + pageId + '\'' +
                '}';
    }
}
