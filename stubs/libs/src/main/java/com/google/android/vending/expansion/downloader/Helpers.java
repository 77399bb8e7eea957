// Stand-in for the Play APK expansion downloader library (not served here): its helpers for files, texts and states.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;
import java.io.File;
import java.util.Locale;

/**
 * Where the expansion files lie and what they are called, and the texts of a download's progress
 * and states.
 */
public class Helpers {
    private Helpers() {
    }

    /** The folder of the app's expansion files: Android/obb/&lt;package&gt; on the shared storage. */
    public static String getSaveFilePath(Context c) {
        return Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator + "obb"
                + File.separator + c.getPackageName();
    }

    /** main.&lt;versionCode&gt;.&lt;package&gt;.obb, or patch.… for the patch file. */
    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    /**
     * Whether the expansion file is in the obb folder with the given size; a file of another size
     * is deleted when deleteFileOnMismatch is set.
     */
    public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
        File file = new File(getSaveFilePath(c), fileName);
        if (file.exists()) {
            if (file.length() == fileSize) {
                return true;
            }
            if (deleteFileOnMismatch) {
                file.delete();
            }
        }
        return false;
    }

    /** "1.50MB/20.00MB"; empty while the total is not known. */
    public static String getDownloadProgressString(long overallProgress, long overallTotal) {
        if (overallTotal == 0) {
            return "";
        }
        return megabytes(overallProgress) + "MB/" + megabytes(overallTotal) + "MB";
    }

    /** Kilobytes per second, of a speed in bytes per millisecond. */
    public static String getSpeedString(float bytesPerMillisecond) {
        return String.format(Locale.getDefault(), "%.2f", bytesPerMillisecond * 1000 / 1024);
    }

    /** "mm:ss", or "h:mm" from an hour on. */
    public static String getTimeRemaining(long durationInMilliseconds) {
        long seconds = durationInMilliseconds / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.getDefault(), "%d:%02d", seconds / 3600, seconds / 60 % 60);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The string resource telling of a download state. The texts are resources of the library; its
     * R is made with the app's resources, so it is looked up by name.
     */
    public static int getDownloaderStringResourceIDFromState(int state) {
        String name;
        switch (state) {
            case IDownloaderClient.STATE_DOWNLOADING: name = "state_downloading"; break;
            case IDownloaderClient.STATE_COMPLETED: name = "state_completed"; break;
            case IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE: name = "state_paused_network_unavailable"; break;
            case IDownloaderClient.STATE_PAUSED_BY_REQUEST: name = "state_paused_by_request"; break;
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
                name = "state_paused_wifi_disabled_need_cellular_permission"; break;
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION: name = "state_paused_need_cellular_permission"; break;
            case IDownloaderClient.STATE_FAILED_UNLICENSED: name = "state_failed_unlicensed"; break;
            case IDownloaderClient.STATE_FAILED_FETCHING_URL: name = "state_failed_fetching_url"; break;
            case IDownloaderClient.STATE_FAILED_SDCARD_FULL: name = "state_failed_sdcard_full"; break;
            case IDownloaderClient.STATE_FAILED_CANCELED: name = "state_failed_cancelled"; break;
            case IDownloaderClient.STATE_FAILED: name = "state_failed"; break;
            // States with no case here, such as the library's idle, fetching-URL and connecting
            // states, give state_unknown; the library has a text for each.
            default: name = "state_unknown"; break;
        }
        try {
            // The library returns its R.string fields directly; this lookup instead throws
            // IllegalStateException when the build has no string of that name.
            return Class.forName("com.google.android.vending.expansion.downloader.R$string").getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No string resource " + name, e);
        }
    }

    private static String megabytes(long bytes) {
        return String.format(Locale.getDefault(), "%.2f", bytes / (1024f * 1024f));
    }
}
