/*
 * Forwards download requests and listener add/remove requests from the EventBus to a bound
 * download service. While attached, the view binds to MIBDownloadService. Events that arrive
 * before the binder connects are queued in two lists. onServiceConnected replays them in arrival
 * order, downloads first and then listener changes. Detaching unbinds the service and unregisters
 * from the bus.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.alvavex.svenbenny.mibkit.events.DownloadVerticalEvent;
import com.alvavex.svenbenny.mibkit.events.VerticalDownloadListenerEvent;
import com.alvavex.svenbenny.mibkit.services.download.DownloadBinder;
import com.alvavex.svenbenny.mibkit.services.download.MIBDownloadService;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class IssueView extends RelativeLayout implements ServiceConnection {
    /**
     * This is null until the service connects and again after a disconnect; each onEvent checks it
     * to choose between queueing and forwarding.
     */
    private DownloadBinder mService;
    private List<DownloadVerticalEvent> mDownloadVerticalEvents = new ArrayList<>();
    private List<VerticalDownloadListenerEvent> mListenerEvents = new ArrayList<>();

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        getContext().bindService(new Intent(getContext(), MIBDownloadService.class), this, Context.BIND_AUTO_CREATE);
        // The check avoids a second registration when the constructor's registration is still in
        // place.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        getContext().unbindService(this);
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    public IssueView(Context context) {
        this(context, null);
    }

    public IssueView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IssueView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Registration happens on construction, is undone on detach and renewed on attach, so the
        // bus does not keep this view reachable after it leaves the window.
        EventBus.getDefault().register(this);
    }

    public void onEvent(DownloadVerticalEvent event) {
        if (mService == null) {
            mDownloadVerticalEvents.add(event);
        }
        else {
            mService.downloadVertical(event.getIssueUrl(), event.getUserAgent(), event.getDownloadDirectory(),
                    event.getVerticalLink(), event.getListener(), event.getPriority(), event.getPreviewEnabled(),
                    event.getProductPreviewEnabled(), event.getIsProductEntitled(), event.getProductPreviewIndex());
        }
    }

    public void onEvent(VerticalDownloadListenerEvent event) {
        if (mService == null) {
            mListenerEvents.add(event);
        }
        else {
            // Actions other than add and remove are ignored.
            if (event.getAction() == VerticalDownloadListenerEvent.ACTION_ADD) {
                mService.addVerticalDownloadListener(event.getIssueUrl(), event.getVerticalLink(),
                        event.getListener());
            }
            else if (event.getAction() == VerticalDownloadListenerEvent.ACTION_REMOVE) {
                mService.removeVerticalDownloadListener(event.getIssueUrl(), event.getVerticalLink(),
                        event.getListener());
            }
        }
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder service) {
        // mService is set before the replay, so each queued event is forwarded instead of being
        // queued again; the lists are cleared only after each loop finishes.
        mService = (DownloadBinder) service;

        for (DownloadVerticalEvent event : mDownloadVerticalEvents) {
            onEvent(event);
        }

        mDownloadVerticalEvents.clear();

        for (VerticalDownloadListenerEvent event : mListenerEvents) {
            onEvent(event);
        }

        mListenerEvents.clear();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // After a disconnect, new events queue again until the next connection replays them.
        mService = null;
    }
}
