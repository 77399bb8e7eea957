/*
 * Turns filtered notifications into Android notifications and posts them. A notification that
 * already carries an app-built Notification is posted as is, with only its click intent rerouted,
 * unless the landing page is overridden. Otherwise a new notification is built from the message,
 * icon and accent color. On both paths a click goes first to PlotBackgroundService through a
 * service PendingIntent that carries the notification, the two flags and any original intent. One
 * Random supplies request codes and notification ids alike.
 */
package com.calravik.retail.android.internal.platform;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.calravik.retail.android.FilterableNotification;
import com.calravik.retail.android.PlotBackgroundService;
import com.calravik.retail.android.internal.core.NotificationSink;
import com.calravik.retail.android.internal.core.PendingIntentFactory;
import com.calravik.retail.android.internal.core.platform.compat.NotificationBuilder;
import com.calravik.retail.android.internal.util.ResourceLookup;

import java.util.Random;

public class NotificationDisplayer implements NotificationSink {

    private final Context context;
    private final NotificationManager notificationManager;
    private final PendingIntentFactory pendingIntentFactory;

    private final Random random;

    public NotificationDisplayer(Context context,
                                 NotificationManager notificationManager,
                                 PendingIntentFactory pendingIntentFactory) {
        random = new Random();
        this.context = context;
        this.notificationManager = notificationManager;
        this.pendingIntentFactory = pendingIntentFactory;
    }

    @SuppressWarnings("deprecation")
    private PendingIntent wrapClickIntent(FilterableNotification notification, PendingIntent clickIntent, boolean overrideLandingPage, boolean isApplink) {
        String action = ResourceLookup.lookupString(context, "plot.internal.clicked_notification");
        Intent intent = new Intent(action);
        intent.setClass(this.context, PlotBackgroundService.class);
        intent.putExtra("notification", notification);
        intent.putExtra("landingPage", overrideLandingPage);
        intent.putExtra("applink", isApplink);

        if (clickIntent != null) {
            intent.putExtra("pendingIntent", clickIntent);
        }   

        // Without an original intent the wrapper is one-shot and can fire once. When it wraps an
        // existing intent the flags stay 0.
        int flags = 0;
        if (clickIntent == null)
            flags |= PendingIntent.FLAG_ONE_SHOT;

        // A random non-negative request code keeps each PendingIntent distinct. With a fixed code,
        // intents equal apart from their extras would share one PendingIntent, and with flags 0
        // the earlier extras would be kept.
        final int code = random.nextInt(Integer.MAX_VALUE);
        return pendingIntentFactory.createServicePendingIntent(code, intent, flags);
    }

    /**
     * Takes the first nonzero value among the notification's own icon, the app icon and a built-in
     * star drawable; 0 means unset at each step.
     */
    private int resolveSmallIcon(FilterableNotification notification) {
        int icon = 0;
        int smallIconResource = notification.getNotificationSmallIcon();

        // Using the smallIcon specified in the notification
        if (smallIconResource != 0) {
            icon = smallIconResource;
        }

        // Fall back to the application's icon
        if (icon == 0) {
            icon = this.context.getApplicationInfo().icon;
        }

        // Fall back to the star icon
        if (icon == 0) {
            icon = android.R.drawable.star_on;
        }

        return icon;
    }

    private Notification buildNotification(FilterableNotification notification, boolean overrideLandingPage, boolean isApplink) {
        // A custom Notification is used only when the landing page isn't overridden. With the
        // override it is replaced by a generated one, and its custom content is not shown.
        boolean isCustomNotification = notification.getNotification() != null;
        if (isCustomNotification && !overrideLandingPage) {
            return applyClickIntent(notification);
        } else {
            return this.createNotification(notification, overrideLandingPage, isApplink);
        }
    }

    private Notification applyClickIntent(FilterableNotification notification) {
        Notification androidNotification = notification.getNotification();

        // Changes the app's Notification object in place. A null content intent stays null, and no
        // click wrapper is added.
        PendingIntent existingContentIntent = androidNotification.contentIntent;

        // The user specified what should happen on clicking this notification
        if (existingContentIntent != null) {
            // The landing-page and applink extras are always false on this path.
            androidNotification.contentIntent = wrapClickIntent(notification, existingContentIntent, false, false);
        }

        return androidNotification;
    }

    /**
     * The generated notification uses the app label as title and the message as text, ticker and
     * expanded big-text body, and it cancels itself on tap.
     */
    private Notification createNotification(FilterableNotification notification, boolean overrideLandingPage, boolean isApplink) {
        // Determine click intent
        final PendingIntent clickIntent = this.wrapClickIntent(notification, null, overrideLandingPage, isApplink);

        // Determine small icon resource
        int smallIcon = resolveSmallIcon(notification);

        // Determine accent color resource
        int notificationColor = notification.getNotificationAccentColor();

        // The application label is used as the notification title
        CharSequence appName = this.context.getApplicationInfo().loadLabel(this.context.getPackageManager());

        // Determine notification defaults
        int permission = this.context.checkCallingOrSelfPermission("android.permission.VIBRATE");
        // Vibration is added to the defaults only when the VIBRATE permission is granted; lights
        // and sound are kept either way.
        int notificationDefaults = permission == PackageManager.PERMISSION_GRANTED
            ? Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE
            : Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND;

        String notificationMessage = notification.getMessage();

        NotificationBuilder.Builder builder = new NotificationBuilder.Builder(context);
        Notification builtNotification = builder.init()
                .setContentIntent(clickIntent)
                .setContentTitle(appName)
                .setContentText(notificationMessage)
                .setDefaults(notificationDefaults)
                .setSmallIcon(smallIcon)
                .setTicker(notificationMessage)
                .setColor(notificationColor)
                .setAutoCancel()
                .setStyle(new NotificationBuilder.TextStyle().bigText(notificationMessage).build())
                .build();

        return builtNotification;
    }

    @Override
    public final void cancelAll() {
        // Cancels every notification this app has posted, not only those posted through show.
        this.notificationManager.cancelAll();
    }

    @Override
    public final void show(FilterableNotification notification, boolean overrideLandingPage, boolean isApplink) {
        Notification androidNotification = buildNotification(notification, overrideLandingPage, isApplink);

        // A fresh id on each call means repeated messages stack as separate entries instead of
        // updating one. nextInt() can return any int, negatives included.
        notificationManager.notify(random.nextInt(), androidNotification);
    }
}
