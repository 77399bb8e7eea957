// Stand-in for the Play APK expansion downloader library (not served here): the service that fetches the expansion files from the Play Store.
package com.google.android.vending.expansion.downloader.impl;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.APKExpansionPolicy;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

/**
 * Fetches the app's expansion files once the licence check named them. The app's subclass gives
 * the licence key, the salt of the stored answers and its alarm receiver. Started, it checks the
 * licence, which the licensing server here always refuses (STATE_FAILED_UNLICENSED); and there is
 * no Play Store here to fetch files from (STATE_FAILED_FETCHING_URL). The connected client hears
 * the state, also when it connects later. Nothing is downloaded, so no alarm is set for a retry.
 */
public abstract class DownloaderService extends Service {
    public static final String EXTRA_PENDING_INTENT = "EPI";

    private int mState;
    private Messenger mClient;

    private final Messenger mServiceMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE) {
                mClient = msg.replyTo;
                if (mState != 0) {
                    sendState();
                }
            }
        }
    });

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    /**
     * Starts the service: no expansion file was downloaded here, so the licence is to be checked.
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent pendingIntent, Class<?> serviceClass) {
        // This always starts the service and never returns NO_DOWNLOAD_REQUIRED, unlike the
        // library, which first checks its download records and starts nothing when the files are
        // complete.
        Intent intent = new Intent(context, serviceClass);
        intent.putExtra(EXTRA_PENDING_INTENT, pendingIntent);
        context.startService(intent);
        return DownloaderClientMarshaller.LVL_CHECK_REQUIRED;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mServiceMessenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        APKExpansionPolicy policy = new APKExpansionPolicy(this, new AESObfuscator(getSALT(), getPackageName(), deviceId));
        new LicenseChecker(this, policy, getPublicKey()).checkAccess(new LicenseCheckerCallback() {
            @Override
            public void allow(int reason) {
                setState(IDownloaderClient.STATE_FAILED_FETCHING_URL, startId);
            }

            @Override
            public void dontAllow(int reason) {
                setState(IDownloaderClient.STATE_FAILED_UNLICENSED, startId);
            }

            @Override
            public void applicationError(int errorCode) {
                setState(IDownloaderClient.STATE_FAILED_FETCHING_URL, startId);
            }
        });
        return START_NOT_STICKY;
    }

    private void setState(int state, int startId) {
        mState = state;
        if (mClient != null) {
            sendState();
        }
        stopSelf(startId);
    }

    private void sendState() {
        try {
            mClient.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, mState, 0));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
