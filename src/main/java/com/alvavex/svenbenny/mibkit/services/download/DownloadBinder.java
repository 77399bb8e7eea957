/*
 * Binder handed to clients bound to MIBDownloadService; each method forwards its arguments
 * unchanged to the service given at construction and returns the service's result, adding no logic
 * of its own. Through it a client starts, cancels and tracks metadata, vertical and issue
 * downloads, registers listeners, toggles progressive download and reads or replaces the notifier.
 */
package com.alvavex.svenbenny.mibkit.services.download;

import android.os.Binder;

public class DownloadBinder extends Binder {
    /**
     * Set once and kept for the binder's lifetime, so the binder holds a strong reference to the
     * service for as long as a client keeps the binder.
     */
    private final MIBDownloadService mService;

    /**
     * There is no null check; with a null service every forwarding call below throws
     * NullPointerException.
     */
    public DownloadBinder(MIBDownloadService service) {
        this.mService = service;
    }

    //
    // Wrapper methods for access to the service instance.
    //

    public void addIssueDownloadListener(String issueUrl, MIBDownloadService.IssueDownloadListener listener) {
        mService.addIssueDownloadListener(issueUrl, listener);
    }

    /**
     * Overload without an issue URL, forwarded to the service's matching overload; issue-keyed and
     * unkeyed registration are separate service calls.
     */
    public void addIssueDownloadListener(MIBDownloadService.IssueDownloadListener listener) {
        mService.addIssueDownloadListener(listener);
    }

    public void addMetadataDownloadListener(String issueUrl, MIBDownloadService.DownloadListener listener) {
        mService.addMetadataDownloadListener(issueUrl, listener);
    }

    /**
     * Vertical listeners, downloads, progress, cancellation and status all take the pair of issue
     * URL and vertical plist URL, never the issue URL alone.
     */
    public void addVerticalDownloadListener(String issueUrl, String verticalPlistUrl, MIBDownloadService.DownloadListener listener) {
        mService.addVerticalDownloadListener(issueUrl, verticalPlistUrl, listener);
    }

    /**
     * Paired with isProgressiveDownloadAllowed, which reads the flag back from the service.
     */
    public void allowProgressiveDownload(boolean allow) {
        mService.allowProgressiveDownload(allow);
    }

    public void cancelIssueDownload(String issueUrl) {
        mService.cancelIssueDownload(issueUrl);
    }

    public void cancelMetadataDownload(String issueUrl) {
        mService.cancelMetadataDownload(issueUrl);
    }

    public void cancelVerticalDownload(String issueUrl, String verticalPlistUrl) {
        mService.cancelVerticalDownload(issueUrl, verticalPlistUrl);
    }

    /**
     * Takes no arguments, so the call is not tied to any one issue.
     */
    public void clearTasks() {
        mService.clearTasks();
    }

    /**
     * Arguments pass in the order the service expects: listener, then isbn, then the product
     * preview flags and the preview location in days. The priority overload inserts priority right
     * after the listener.
     */
    public void downloadIssue(String issueUrl, String issueResourcesUrl, String directory, MIBDownloadService.IssueDownloadListener listener, String isbn, boolean productPreviewEnabled, boolean productPreviewApproved, boolean productEntitlementChecked, int productPreviewLocationInDays, boolean previewEnabled) {
        mService.downloadIssue(issueUrl, issueResourcesUrl, directory, listener, isbn, productPreviewEnabled, productPreviewApproved, productEntitlementChecked, productPreviewLocationInDays, previewEnabled);
    }

    public void downloadIssue(String issueUrl, String issueResourcesUrl, String directory, MIBDownloadService.IssueDownloadListener listener, int priority, String isbn, boolean productPreviewEnabled, boolean productPreviewApproved, boolean productEntitlementChecked, int productPreviewLocationInDays, boolean previewEnabled) {
        mService.downloadIssue(issueUrl, issueResourcesUrl, directory, listener, priority, isbn, productPreviewEnabled, productPreviewApproved, productEntitlementChecked, productPreviewLocationInDays, previewEnabled);
    }

    /**
     * Metadata downloads also carry the API key, placed after the directory; the priority overload
     * again puts priority right after the listener.
     */
    public void downloadMetadata(String issueUrl, String directory, String mibApiKey, MIBDownloadService.DownloadListener listener, boolean productPreviewEnabled, boolean productPreviewApproved, boolean productEntitlementChecked, int productPreviewLocationInDays) {
        mService.downloadMetadata(issueUrl, directory, mibApiKey, listener, productPreviewEnabled, productPreviewApproved, productEntitlementChecked, productPreviewLocationInDays);
    }

    public void downloadMetadata(String issueUrl, String directory, String mibApiKey, MIBDownloadService.DownloadListener listener, int priority, boolean productPreviewEnabled, boolean productPreviewApproved, boolean productEntitlementChecked, int productPreviewLocationInDays) {
        mService.downloadMetadata(issueUrl, directory, mibApiKey, listener, priority, productPreviewEnabled, productPreviewApproved, productEntitlementChecked, productPreviewLocationInDays);
    }

    /**
     * Unlike downloadIssue, isbn comes before the listener here, and in the overload priority
     * follows the listener. The three booleans sit side by side, so their order must match the
     * service signature exactly.
     */
    public void downloadVertical(String issueUrl, String verticalPlistUrl, String intermediatePath, String isbn, MIBDownloadService.DownloadListener listener, boolean productPreviewEnabled, boolean productPreviewApproved, boolean productEntitlementChecked, int productPreviewLocationInDays) {
        mService.downloadVertical(issueUrl, verticalPlistUrl, intermediatePath, isbn, listener, productPreviewEnabled, productPreviewApproved, productEntitlementChecked, productPreviewLocationInDays);
    }

    public void downloadVertical(String issueUrl, String verticalPlistUrl, String intermediatePath, String isbn, MIBDownloadService.DownloadListener listener, int priority, boolean productPreviewEnabled, boolean productPreviewApproved, boolean productEntitlementChecked, int productPreviewLocationInDays) {
        mService.downloadVertical(issueUrl, verticalPlistUrl, intermediatePath, isbn, listener, priority, productPreviewEnabled, productPreviewApproved, productEntitlementChecked, productPreviewLocationInDays);
    }

    /**
     * Returns whatever notifier the service currently holds, which setDownloadNotifier may
     * replace.
     */
    public DownloadNotifier getDownloadNotifier() {
        return mService.getDownloadNotifier();
    }

    /**
     * Each progress getter returns the service's DownloadProgress for that key as it is.
     */
    public DownloadProgress getIssueDownloadProgress(String issueUrl) {
        return mService.getIssueDownloadProgress(issueUrl);
    }

    public DownloadProgress getMetadataDownloadProgress(String issueUrl) {
        return mService.getMetadataDownloadProgress(issueUrl);
    }

    public DownloadProgress getVerticalDownloadProgress(String issueUrl, String verticalPlistUrl) {
        return mService.getVerticalDownloadProgress(issueUrl, verticalPlistUrl);
    }

    public boolean isDownloadingIssue(String issueUrl) {
        return mService.isDownloadingIssue(issueUrl);
    }

    public boolean isDownloadingMetadata(String issueUrl) {
        return mService.isDownloadingMetadata(issueUrl);
    }

    public boolean isDownloadingVertical(String issueUrl, String verticalPlistUrl) {
        return mService.isDownloadingVertical(issueUrl, verticalPlistUrl);
    }

    public boolean isProgressiveDownloadAllowed() {
        return mService.isProgressiveDownloadAllowed();
    }

    public void removeIssueDownloadListener(String issueUrl, MIBDownloadService.IssueDownloadListener listener) {
        mService.removeIssueDownloadListener(issueUrl, listener);
    }

    /**
     * Unlike the issue-keyed removal, this overload returns the service's boolean result.
     */
    public boolean removeIssueDownloadListener(MIBDownloadService.IssueDownloadListener listener) {
        return mService.removeIssueDownloadListener(listener);
    }

    public void removeMetadataDownloadListener(String issueUrl, MIBDownloadService.DownloadListener listener) {
        mService.removeMetadataDownloadListener(issueUrl, listener);
    }

    public void removeVerticalDownloadListener(String issueUrl, String verticalPlistUrl, MIBDownloadService.DownloadListener listener) {
        mService.removeVerticalDownloadListener(issueUrl, verticalPlistUrl, listener);
    }

    /**
     * Takes a notifier class rather than an instance, and returns the service's boolean result.
     */
    public boolean setDownloadNotifier(Class<? extends DownloadNotifier> clazz) {
        return mService.setDownloadNotifier(clazz);
    }
}
