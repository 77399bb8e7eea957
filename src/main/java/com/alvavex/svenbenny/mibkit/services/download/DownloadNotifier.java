/*
 * Base class that turns download events into user-visible notifications. Subclasses implement
 * callbacks for a download being added, progressing, extracting, completing, failing or having its
 * notification dismissed, and save and restore their own state as JSON. Static helpers post and
 * cancel notifications under one fixed tag and build the PendingIntent sent when a notification is
 * dismissed. DownloadItem identifies a download by type, issue URL and optional vertical link, and
 * orders downloads by priority.
 */
package com.alvavex.svenbenny.mibkit.services.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * A helper responsible for building download notifications.
 */
public abstract class DownloadNotifier {
    /**
     * Values held in DownloadItem's type; the first two equal the type values in
     * Downloads.DownloadData.
     */
    public static final int TYPE_METADATA = 0;
    public static final int TYPE_VERTICAL = 1;
    public static final int TYPE_ISSUE = 2;
    /**
     * Notifications are posted and cancelled by tag plus id, so cancel removes only a notification
     * posted under this tag with the same id.
     */
    public static final String NOTIFICATION_TAG = "MIBDownloadService";

    /** Cancels the download notification with the given id. */
    public static void cancel(Context context, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NOTIFICATION_TAG, id);
    }

    /**
     * Builds a broadcast for the service's delete action, with dataBundle as extras and id as
     * request code, so each notification id gets its own PendingIntent. FLAG_IMMUTABLE exists only
     * from API 23, hence the version check; older versions use FLAG_ONE_SHOT, which lets the
     * intent be sent once.
     */
    public static PendingIntent getDeleteIntent(Context context, int id, Bundle dataBundle) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PendingIntent.getBroadcast(
                    context,
                    id,
                    new Intent(MIBDownloadService.getDeleteNotificationAction(context)).putExtras(dataBundle),
                    PendingIntent.FLAG_IMMUTABLE);
        } else {
            return PendingIntent.getBroadcast(
                    context,
                    id,
                    new Intent(MIBDownloadService.getDeleteNotificationAction(context)).putExtras(dataBundle),
                    PendingIntent.FLAG_ONE_SHOT);
        }
    }

    /** Posts a notification to be shown in the notification area. */
    public static void notify(Context context, int id, Notification notification) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_TAG, id, notification);
    }

    /**
     * Same as notify above, but with a caller-supplied manager, which skips the system service
     * lookup.
     */
    public static void notify(Context context, int id, Notification notification, NotificationManager notificationManager) {
        notificationManager.notify(NOTIFICATION_TAG, id, notification);
    }

    /**
     * Called when a download has been added to the queue.
     */
    public abstract void onDownloadAdded(Context context, DownloadItem item);

    /**
     * Called when a download has completed.
     */
    public abstract void onDownloadComplete(Context context, DownloadItem item);

    /**
     * Called when a download has failed.
     */
    public abstract void onDownloadFailed(Context context, DownloadItem item, int reason);

    /**
     * Called when the download progress changes.
     */
    public abstract void onDownloadProgress(Context context, DownloadItem item, long progress, long total);

    /**
     * Called when a downloaded zip file is being extracted.
     */
    public abstract void onExtractionStarted(Context context, DownloadItem item);

    /**
     * Called when a notification is dismissed by the user.
     */
    public abstract void onNotificationRemoved(Context context, Bundle requestDataBundle);

    /**
     * Called when the download service's state has been restored.
     */
    public abstract void onRestoreState(JSONObject state);

    /**
     * Called when the download service's state is about to be saved.
     */
    public abstract JSONObject onSaveState();

    /**
     * equals and hashCode use type, issue URL and vertical link but not priority, while compareTo
     * orders by priority first. So two items that are equal but have different priorities compare
     * as unequal in sorted collections.
     */
    public static class DownloadItem implements Comparable<DownloadItem> {
        private long mPriority;
        private int mType;
        private String mIssueUrl;
        private String mVerticalLink;

        public DownloadItem(int type, String issueUrl) {
            this.mType = type;
            this.mIssueUrl = issueUrl;
            this.mVerticalLink = null;
            // The default priority of -1 sorts before any item given a priority of 0 or more.
            this.mPriority = -1L;
        }

        public DownloadItem(int type, String issueUrl, long priority) {
            this.mType = type;
            this.mIssueUrl = issueUrl;
            this.mVerticalLink = null;
            this.mPriority = priority;
        }

        public DownloadItem(int type, String issueUrl, String verticalPlistUrl) {
            this.mType = type;
            this.mIssueUrl = issueUrl;
            this.mVerticalLink = verticalPlistUrl;
            this.mPriority = -1L;
        }

        public DownloadItem(int type, String issueUrl, String verticalPlistUrl, long priority) {
            this.mType = type;
            this.mIssueUrl = issueUrl;
            this.mVerticalLink = verticalPlistUrl;
            this.mPriority = priority;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            DownloadItem that = (DownloadItem) o;

            if (mType != that.mType) return false;
            // mIssueUrl is dereferenced here, in hashCode and in compareTo, so a null issue URL
            // throws NullPointerException.
            if (!mIssueUrl.equals(that.mIssueUrl)) return false;
            return mVerticalLink != null ? mVerticalLink.equals(that.mVerticalLink) : that.mVerticalLink == null;
        }

        @Override
        public int hashCode() {
            int result = mType;
            result = 31 * result + mIssueUrl.hashCode();
            result = 31 * result + (mVerticalLink != null ? mVerticalLink.hashCode() : 0);
            return result;
        }

        @Override
        public int compareTo(DownloadItem o) {
            // Lower priority values sort first; for example, priority 1 against 5 returns -1. Ties
            // fall back to issue URL, then type, then vertical link.
            if (mPriority < o.mPriority) {
                return -1;
            } else if (mPriority > o.mPriority) {
                return 1;
            } else {
                int compare = mIssueUrl.compareTo(o.mIssueUrl);
                if (compare != 0)
                    return compare;
                if (mType < o.mType) {
                    return -1;
                } else if (mType > o.mType) {
                    return 1;
                } else {
                    // Links are compared only when both are present. If either is null the result
                    // is 0, so an item with a link and one without, otherwise alike, compare as
                    // equal even though equals returns false.
                    if (mVerticalLink != null && o.mVerticalLink != null) {
                        compare = mVerticalLink.compareTo(o.mVerticalLink);
                        if (compare != 0)
                            return compare;
                    }
                    return 0;
                }
            }
        }

        //
        // Getters
        //
        public String getIssueUrl() {
            return mIssueUrl;
        }

        public long getPriority() {
            return mPriority;
        }

        public int getType() {
            return mType;
        }

        public String getVerticalLink() {
            return mVerticalLink;
        }
    }
}
