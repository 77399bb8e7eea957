/*
 * Asks for a MIBDownloadService.DownloadListener to be added to or removed from the download of
 * one vertical, named by issue URL and vertical link. The action is one of the two constants
 * below.
 */
package com.alvavex.svenbenny.mibkit.events;

import androidx.annotation.IntDef;

import com.alvavex.svenbenny.mibkit.services.download.MIBDownloadService;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class VerticalDownloadListenerEvent {
    private String mIssueUrl;
    private int mAction;
    private MIBDownloadService.DownloadListener mListener;
    private String mVerticalLink;

    public static final int ACTION_ADD = 0;
    public static final int ACTION_REMOVE = 1;

    /**
     * SOURCE retention means the IntDef only drives lint checks at compile time; at run time
     * mAction is a plain int and any value can be passed.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            ACTION_ADD,
            ACTION_REMOVE
    })
    public @interface Action {

    }

    public VerticalDownloadListenerEvent(
            @Action int action,
            MIBDownloadService.DownloadListener listener,
            String issueUrl,
            String verticalLink
    ) {
        mAction = action;
        mListener = listener;
        mIssueUrl = issueUrl;
        mVerticalLink = verticalLink;
    }

    public int getAction() {
        return mAction;
    }

    public String getIssueUrl() {
        return mIssueUrl;
    }

    public MIBDownloadService.DownloadListener getListener() {
        return mListener;
    }

    public String getVerticalLink() {
        return mVerticalLink;
    }
}
