package com.alvavex.svenbenny.mibkit.events;

/**
 * Posted when the set of downloaded issues changed; receivers refresh their lists.
 */
public class DownloadedIssuesEvent {
    public int mDownloadedIssuesButton;
}
