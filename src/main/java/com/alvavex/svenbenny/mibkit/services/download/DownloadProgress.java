package com.alvavex.svenbenny.mibkit.services.download;

/**
 * How far a download has come: bytes so far and the total, -1 while the total is unknown. For an
 * issue downloaded progressively, verticals done and the verticals to fetch.
 */
public final class DownloadProgress {
    /**
     * The same unit in both fields: bytes, or verticals for a progressive issue.
     */
    public final long progress;
    public final long total;

    public DownloadProgress(long progress, long total) {
        this.progress = progress;
        this.total = total;
    }
}
