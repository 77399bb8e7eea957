// Stand-in for the Play APK expansion downloader library (not served here): the progress of a download.
package com.google.android.vending.expansion.downloader;

/**
 * Bytes done of all, the time left in milliseconds and the speed in bytes per millisecond.
 */
public class DownloadProgressInfo {
    public long mOverallTotal;
    public long mOverallProgress;
    public long mTimeRemaining;
    public float mCurrentSpeed;
}
