/*
 * Creates a BillingClient when the service is created, with the service itself as the purchase
 * listener, and hands that client out through getBillingClient. Clients bind and call getService
 * on the returned binder with a handler; that handler is stored before the service is returned,
 * and each later purchase update goes to the handler set most recently. A start request posts a
 * notification and moves the service to the foreground. Destroying the service closes the billing
 * connection if it is ready and drops the handler.
 */
package com.alvavex.svenbenny.googlebilling;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.alvavex.fulfillmentkit.R;

import java.util.List;

// Foreground service that owns the BillingClient and forwards purchase updates to the bound handler

public class GoogleBillingService extends Service implements PurchasesUpdatedListener {

    /**
     * Returned from onBind. Each getService call overwrites the handler stored on the outer
     * service, so the last caller receives all later purchase updates.
     */
    public class GoogleBillingBinder extends Binder {
        public GoogleBillingService getService(GoogleBillingHandler googleBillingHandler) {
            setGoogleBillingHandler(GoogleBillingService.this, googleBillingHandler);
            return GoogleBillingService.this;
        }
    }

    /**
     * createNotificationChannel and the builder in onStartCommand must use this same id, because
     * notifications on Android O and later are only shown on a registered channel.
     */
    public static final String CHANNEL_ID = "ForegroundServiceChannel";

    private static String LOG_TAG = "GoogleBillingService";

    private IBinder mGoogleBillingBinder = new GoogleBillingBinder();

    /**
     * This stays null until onCreate runs. onDestroy and getBillingClient both read it.
     */
    private BillingClient mBillingClient = null;

    /**
     * onPurchasesUpdated skips updates while this is null, so updates that arrive before the first
     * getService call or after onDestroy are lost.
     */
    private GoogleBillingHandler mGoogleBillingHandler = null;

    /**
     * onStartCommand runs this on every start. Registering a channel id that already exists does
     * not create a duplicate, and versions before O have no channels at all.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel serviceChannel = new NotificationChannel(CHANNEL_ID, getApplicationContext().getString(R.string.brand_app_name), importance);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mGoogleBillingBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind instead of onBind when clients bind again
        // after all of them have unbound.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The service registers itself as the listener, so every purchase update arrives in
        // onPurchasesUpdated. Nothing in this class calls startConnection, so callers must connect
        // the client themselves.
        mBillingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // endConnection is called only when the client reports that it is ready.
        if (mBillingClient.isReady()) {
            mBillingClient.endConnection();
        }

        mGoogleBillingHandler = null;

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The channel has to exist before the notification built below is posted.
        createNotificationChannel();
        Intent notificationIntent = new Intent(this, GoogleBillingService.class);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle(getApplicationContext().getString(R.string.brand_app_name))
                .setContentIntent(pendingIntent);

        Notification notification = notificationBuilder.build();

        // From Android R the three-argument startForeground also passes a foreground service type.
        // Earlier versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Intent intent2 = new Intent(this, GoogleBillingService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                startForeground(1, notification, 2);
            }

        } else {
            startForeground(1, notification);
        }

        // If the system kills the service, it is not recreated until it is started explicitly
        // again.
        return START_NOT_STICKY;
    }

    /**
     * Passes purchase updates from the billing client on to the bound handler, if any.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // An update that arrives while no handler is set is dropped and not queued.
        if (mGoogleBillingHandler != null) {
            mGoogleBillingHandler.handlePurchaseDataResponse(billingResult, purchases);
        }
    }

    /**
     * Sets the handler that receives purchase updates of the given service.
     * @param googleBillingHandler
     */
    public static void setGoogleBillingHandler(GoogleBillingService googleBillingService, GoogleBillingHandler googleBillingHandler) {
        // This static setter writes the field of the given instance directly.
        // GoogleBillingBinder.getService uses it.
        googleBillingService.mGoogleBillingHandler = googleBillingHandler;
    }

    /**
     * This returns null if called before onCreate.
     */
    public BillingClient getBillingClient() {
        return mBillingClient;
    }
}
