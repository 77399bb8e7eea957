/*
 * An immutable event that reports a finished download: the id of the page it belongs to and the
 * directory holding its content.
 */
package com.alvavex.semblekit.events;

import java.io.File;

public class DownloadCompleteEvent {
    public final String pageId;
    public final File contentDirectory;

    public DownloadCompleteEvent(String pageId, File contentDirectory) {
        this.pageId = pageId;
        this.contentDirectory = contentDirectory;
    }

    @Override
    public String toString() {
        // Used only for readable logging; it plays no part in equality.
        return "DownloadCompleteEvent{" +
                "pageId='" + pageId + '\'' +
                ", contentDirectory=" + contentDirectory +
                '}';
    }
}
