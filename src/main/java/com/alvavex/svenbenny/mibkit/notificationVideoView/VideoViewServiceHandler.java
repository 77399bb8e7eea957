/*
 * Keeps the shared video state as statics (current player, known players, a playing flag) and
 * builds the media notification that VideoViewService shows. The notification carries the file
 * name, a thumbnail and a play/pause button. Tapping that button sends "play_pause_action" to
 * VideoViewService, which toggles the player and calls handleNotification again. setPlayer must be
 * called before handleNotification, retrieveVideoFrameFromVideo or handleVideoAction, since each
 * of them dereferences the current player.
 */
package com.alvavex.svenbenny.mibkit.notificationVideoView;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.alvavex.svenbenny.mibkit.R;
import com.alvavex.svenbenny.mibkit.utils.LogUtils;
import com.alvavex.svenbenny.mibkit.utils.AlvavexMediaPlayer;

import java.util.ArrayList;

public class VideoViewServiceHandler {

    private static final String LOG_TAG = "VideoViewServiceHandler";

    /**
     * The player the notification and the audio service act on; null until setPlayer.
     */
    private static AlvavexMediaPlayer mMediaPlayer;

    /**
     * Every registered player; handleVideoAction pauses all of them except the current one.
     */
    private static ArrayList<AlvavexMediaPlayer> mMediaPlayerList = new ArrayList<>();

    /**
     * Cleared by AudioManagerService on focus loss and by its one-second check.
     */
    private static boolean mIsVideoPlaying = false;

    /**
     * Returns true only when the HAS_VIDEO metadata equals "yes"; a null URI returns false. A
     * failed setDataSource is logged and extraction still runs.
     */
    public static boolean checkIfVideo(Context context, Uri videoUri) {
        if (videoUri != null) {
            MediaMetadataRetriever mediaMetaDataRetriever = new MediaMetadataRetriever();
            try {
                mediaMetaDataRetriever.setDataSource(context, videoUri);
            } catch (IllegalArgumentException e) {
                LogUtils.e(LOG_TAG, "Unable to set data source for MediaMetaDataRetriever", e);
            } catch (SecurityException e) {
                LogUtils.e(LOG_TAG, "Unable to set data source for MediaMetaDataRetriever", e);
            }
            String hasVideo = mediaMetaDataRetriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            return "yes".equals(hasVideo);
        }


        return false;
    }

    /**
     * The channel id must match the one given to the builder in handleNotification. Creating an id
     * that already exists keeps that channel's importance.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void createNotificationChannel(Context context) {
        String channelId = "VideoViewChannelId";
        String channelName = "VideoViewChannel";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.setShowBadge(true);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }

    public static String getVideoFileName(Uri videoPath) {
        String videoName = null;
        if (videoPath == null) {
            return null;
        }

        String filePath = videoPath.getPath();

        // Find the last slash in the file path
        int lastSlashIndex = filePath.lastIndexOf('/');
        if (lastSlashIndex != -1) {
            // Extract the substring after the last slash
            videoName = filePath.substring(lastSlashIndex + 1);
        }
        return videoName;
    }

    /**
     * The start case uses startForegroundService on API 26+, which requires the service to call
     * startForeground; its start_foreground_action case does that. Stop uses stopService, which
     * does not deliver the stop action. Play/pause here only reposts the notification and does not
     * toggle the player.
     */
    public static void handle(Context context, String action) {
        Intent intent = new Intent(context, VideoViewService.class);

        switch (action) {
            case "start_foreground_action":
                intent.setAction(action);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }

                break;

            case "stop_foreground_action":
                context.stopService(intent);
                break;

            case "play_pause_action":
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                try {
                    mNotificationManager.notify(101, handleNotification(context).build());
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                break;
        }
    }

    /**
     * Throws whenever thumbnail extraction fails, so every caller wraps the call in try/catch.
     */
    public static NotificationCompat.Builder handleNotification(Context context) throws Throwable {
        PendingIntent pendingIntent;

        // Using RemoteViews to bind custom layouts into Notification

        RemoteViews remoteViews =
                new RemoteViews(context.getPackageName(), R.layout.video_controller);
        RemoteViews remoteViewsExpanded =
                new RemoteViews(context.getPackageName(), R.layout.video_controller_expand);
        remoteViewsExpanded.setImageViewBitmap(R.id.notification_video_thumbnail, retrieveVideoFrameFromVideo(context));

        // VideoViewService does not handle "main_action", so tapping the notification body starts
        // the service without any effect.
        Intent intent = new Intent(context, VideoViewService.class);
        intent.setAction("main_action");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Both PendingIntents use request code 0 but have different actions, so they stay separate
        // PendingIntents and do not overwrite each other.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This wraps a Service intent with getService, so it is delivered to the service.
            pendingIntent =
                    PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getService(context, 0, intent, 0);
        }

        Intent playPauseIntent = new Intent(context, VideoViewService.class);
        playPauseIntent.setAction("play_pause_action");

        // Assign playPauseListener to playButton
        PendingIntent playPausePendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            playPausePendingIntent =
                    PendingIntent.getService(context, 0, playPauseIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            playPausePendingIntent = PendingIntent.getService(context, 0, playPauseIntent, 0);
        }

        remoteViews.setOnClickPendingIntent(R.id.notification_video_play, playPausePendingIntent);
        remoteViewsExpanded.setOnClickPendingIntent(R.id.notification_video_play, playPausePendingIntent);

        // Toggle play and pause button
        if (mMediaPlayer.isPlaying()) {
            remoteViews.setImageViewResource(R.id.notification_video_play, R.drawable.media_button_pause);
            remoteViewsExpanded.setImageViewResource(R.id.notification_video_play, R.drawable.media_button_pause);
        } else {
            remoteViews.setImageViewResource(R.id.notification_video_play, R.drawable.media_button_play);
            remoteViewsExpanded.setImageViewResource(R.id.notification_video_play, R.drawable.media_button_play);
        }

        remoteViews.setTextViewText(R.id.notification_video_name, getVideoFileName(mMediaPlayer.getUri()));
        remoteViewsExpanded.setTextViewText(R.id.notification_video_name, getVideoFileName(mMediaPlayer.getUri()));

        // The channel must exist before a notification on API 26+ can be shown on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(context);
        }

        NotificationCompat.Builder notification =
                new NotificationCompat.Builder(context, "VideoViewChannelId");
        notification.setSmallIcon(R.drawable.ic_movie);
        notification.setCustomContentView(remoteViews);
        notification.setCustomBigContentView(remoteViewsExpanded);
        // Ongoing, so the user cannot swipe the notification away while the service holds it.
        notification.setOngoing(true);
        notification.setContentIntent(pendingIntent);

        return notification;
    }

    /**
     * Players are matched by audio session id, not by reference, so the current player is skipped
     * and every other registered player that is running gets paused.
     */
    public static void handleVideoAction() {
        if (VideoViewServiceHandler.getMediaPlayerList().size() > 0) {
            for (AlvavexMediaPlayer mediaPlayer : VideoViewServiceHandler.getMediaPlayerList()) {
                // Don't pause the current playing video
                if (VideoViewServiceHandler.getPlayer().getAudioSessionId() == mediaPlayer.getAudioSessionId()) {
                    continue;
                } else {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                }
            }
        }
    }

    /**
     * Retrieve a frame near the start of the current media player's video.
     *
     * @return Bitmap of the video frame.
     * @throws Throwable if there is an issue with retrieving the frame.
     * **/
    public static Bitmap retrieveVideoFrameFromVideo(Context context) throws Throwable {
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(context, mMediaPlayer.getUri());

            // Get the frame closest to 1 microsecond
            return mediaMetadataRetriever.getFrameAtTime(
                    1,
                    MediaMetadataRetriever.OPTION_CLOSEST);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Throwable("Exception in retrieveVideoFrameFromVideo(String videoPath)"
                    + e.getMessage());
        } finally {
            if (mediaMetadataRetriever != null) {
                mediaMetadataRetriever.release();
            }
        }
    }

    /**
     * Adds the player only if the list has no equal entry, so repeated registration does not
     * create duplicates.
     */
    public static void setMediaPlayerList(AlvavexMediaPlayer player) {
        if (mMediaPlayerList.size() > 0) {
            if (!mMediaPlayerList.contains(player)) {
                mMediaPlayerList.add(player);
            }
        } else {
            mMediaPlayerList.add(player);
        }
    }

    public static void startAudioManagerService(Context context) {
        Intent intent = new Intent(context, AudioManagerService.class);
        AudioManagerService.enqueueWork(context, intent);
    }

    /**
     * Returns the live static list, so callers see and can change the shared contents.
     */
    public static ArrayList<AlvavexMediaPlayer> getMediaPlayerList() {
        return mMediaPlayerList;
    }

    public static AlvavexMediaPlayer getPlayer() {
        return mMediaPlayer;
    }

    public static boolean isVideoPlaying() {
        return mIsVideoPlaying;
    }

    public static void setIsVideoPlaying(boolean isVideoPlaying) {
        VideoViewServiceHandler.mIsVideoPlaying = isVideoPlaying;
    }

    public static void setPlayer(AlvavexMediaPlayer player) {
        VideoViewServiceHandler.mMediaPlayer = player;
    }
}
