// Stand-in for the Play APK expansion downloader library (not served here): the download service as its clients see it.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * The requests a client makes of the download service.
 */
public interface IDownloaderService {
    /** Lets the download go on over a cellular network. */
    int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

    void requestPauseDownload();

    void requestContinueDownload();

    void setDownloadFlags(int flags);

    /** Gives the service the messenger through which the client hears of the download. */
    void onClientUpdated(Messenger clientMessenger);
}
