package com.alvavex.svenbenny.mibkit.events;

/**
 * A vertical of an issue has been downloaded, so its loading page can give way to the vertical.
 */
public class VerticalDownloadedEvent {
    public final String mIssueUrl;
    public final String mVerticalLink;
    public final int mPosition;

    /**
     * The fields are final, so a receiver cannot change the event for the other receivers of the
     * same post.
     */
    public VerticalDownloadedEvent(String issueUrl, String verticalLink, int position) {
        mIssueUrl = issueUrl;
        mVerticalLink = verticalLink;
        mPosition = position;
    }
}
