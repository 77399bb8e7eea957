/*
 * Carries one request to download a vertical: the issue URL, user agent, target directory and
 * vertical link, plus a MIBDownloadService listener to report back to, a priority, and preview and
 * entitlement settings. All fields are private and read back only through getters, so a request
 * stays fixed once it is built.
 */
package com.alvavex.svenbenny.mibkit.events;

import com.alvavex.svenbenny.mibkit.services.download.MIBDownloadService;

public class DownloadVerticalEvent {
    private String mIssueUrl;
    private String mUserAgent;
    private String mDownloadDirectory;
    private String mVerticalLink;
    /**
     * Stored as given and handed on to whoever consumes the event; nothing here checks it for
     * null.
     */
    private MIBDownloadService.DownloadListener mListener;
    private boolean mPreviewEnabled;
    private boolean mProductPreviewEnabled;
    private boolean mIsProductEntitled;
    private int mProductPreviewIndex;
    private int mPriority;

    /**
     * Argument order differs from field order: priority comes right after the listener and before
     * the three booleans, and productPreviewIndex comes last. Swapping adjacent boolean or int
     * arguments still compiles but changes their meaning.
     */
    public DownloadVerticalEvent(
            String issueUrl,
            String userAgent,
            String downloadDirectory,
            String verticalLink,
            MIBDownloadService.DownloadListener listener,
            int priority,
            boolean previewEnabled,
            boolean productPreviewEnabled,
            boolean isProductEntitled,
            int productPreviewIndex
    ) {


        mIssueUrl = issueUrl;
        mUserAgent = userAgent;
        mDownloadDirectory = downloadDirectory;
        mVerticalLink = verticalLink;
        mListener = listener;
        mPriority = priority;
        mPreviewEnabled = previewEnabled;
        mProductPreviewEnabled = productPreviewEnabled;
        mIsProductEntitled = isProductEntitled;
        mProductPreviewIndex = productPreviewIndex;
    }

    public String getDownloadDirectory() {
        return mDownloadDirectory;
    }

    public boolean getIsProductEntitled() {
        return mIsProductEntitled;
    }

    public String getIssueUrl() {
        return mIssueUrl;
    }

    public MIBDownloadService.DownloadListener getListener() {
        return mListener;
    }

    public boolean getPreviewEnabled() {
        return mPreviewEnabled;
    }

    public int getPriority() {
        return mPriority;
    }

    public boolean getProductPreviewEnabled() {
        return mProductPreviewEnabled;
    }

    public int getProductPreviewIndex() {
        return mProductPreviewIndex;
    }

    public String getUserAgent() {
        return mUserAgent;
    }

    public String getVerticalLink() {
        return mVerticalLink;
    }
}
