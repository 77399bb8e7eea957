/*
 * An immutable event that reports download progress for one page as a count so far against a
 * total.
 */
package com.alvavex.semblekit.events;

public class DownloadProgressEvent {
    /**
     * The fraction done is progress / total; for example, 50 of 200 is 25%.
     */
    public final long progress, total;
    public final String pageId;

    public DownloadProgressEvent(long progress, long total, String pageId) {
        this.progress = progress;
        this.total = total;
        this.pageId = pageId;
    }

    @Override
    public String toString() {
        return "DownloadProgressEvent{" +
                "progress=" + progress +
                ", total=" + total +
                ", pageId='" + pageId + '\'' +
                '}';
    }
}
