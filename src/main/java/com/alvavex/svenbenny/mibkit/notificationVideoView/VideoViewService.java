/*
 * Foreground service that acts on three action strings. The start action posts notification 101
 * and enqueues AudioManagerService, the stop action leaves the foreground and stops itself, and
 * the play/pause action toggles the shared player and reposts the notification so the button icon
 * matches the new state.
 */
package com.alvavex.svenbenny.mibkit.notificationVideoView;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class VideoViewService extends Service {

    private static String LOG_TAG = "VideoViewService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system restarts this sticky service, so there is nothing
        // to act on.
        if (intent == null) {
            return START_STICKY;
        }
        // Actions not listed here, such as the notification's "main_action" tap, fall through with
        // no effect.
        switch (intent.getAction()) {
            case "start_foreground_action":
                try {
                    // Id 101 is shared with every repost, so later notify calls replace this
                    // notification.
                    startForeground(101,
                            VideoViewServiceHandler.handleNotification(this).build());
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                VideoViewServiceHandler.startAudioManagerService(this);
                break;

            case "stop_foreground_action":
                stopForeground(true);
                stopSelf();
                break;

            case "play_pause_action":
                if (VideoViewServiceHandler.getPlayer().isPlaying()) {
                    VideoViewServiceHandler.getPlayer().pause();
                } else {
                    VideoViewServiceHandler.getPlayer().start();
                }

                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                try {
                    // The notification is rebuilt after toggling because handleNotification reads
                    // isPlaying() to choose the play or pause icon.
                    mNotificationManager.notify(101, VideoViewServiceHandler.handleNotification(this).build());
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                break;
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
