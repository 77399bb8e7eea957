// Stand-in for the Play APK expansion downloader library (not served here): the client's proxy of the download service.
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Sends a client's requests to the download service through its messenger. The stand-in service
 * runs no download, so there is none to pause, continue or let go on over a cellular network:
 * only the client's messenger is sent.
 */
public class DownloaderServiceMarshaller {
    public static final int MSG_REQUEST_CLIENT_UPDATE = 6;

    public static IDownloaderService CreateProxy(Messenger msg) {
        return new Proxy(msg);
    }

    private static class Proxy implements IDownloaderService {
        private final Messenger mMsg;

        Proxy(Messenger msg) {
            mMsg = msg;
        }

        @Override
        public void requestPauseDownload() {
        }

        @Override
        public void requestContinueDownload() {
        }

        @Override
        public void setDownloadFlags(int flags) {
        }

        @Override
        public void onClientUpdated(Messenger clientMessenger) {
            Message m = Message.obtain(null, MSG_REQUEST_CLIENT_UPDATE);
            m.replyTo = clientMessenger;
            try {
                mMsg.send(m);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
