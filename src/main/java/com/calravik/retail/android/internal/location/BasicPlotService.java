/*
 * Turns each public call into an Intent aimed at PlotBackgroundService and sends it with
 * startService. Most calls start from createServiceIntent and add extras to it, while start, stop
 * and the list, clear and location calls set their own actions, resolved from resource keys. The
 * list getters send a request through IntentQuery, which waits for a response action, and they
 * return an empty list on any failure. enabledState holds the last enable or disable request
 * locally, so isEnabled reflects start and stop at once and falls back to the stored preference,
 * then false.
 */
package com.calravik.retail.android.internal.location;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.calravik.retail.android.Geotrigger;
import com.calravik.retail.android.NotificationTrigger;
import com.calravik.retail.android.PlotBackgroundService;
import com.calravik.retail.android.PlotConfiguration;
import com.calravik.retail.android.SentGeotrigger;
import com.calravik.retail.android.SentNotification;
import com.calravik.retail.android.internal.platform.LogFileProvider;
import com.calravik.retail.android.internal.platform.PreferencesStore;
import com.calravik.retail.android.internal.platform.ResourceIds;
import com.calravik.retail.android.internal.util.Absent;
import com.calravik.retail.android.internal.util.Compatibility;
import com.calravik.retail.android.internal.util.Optional;
import com.calravik.retail.android.internal.util.PlotLog;
import com.calravik.retail.android.internal.util.Present;
import com.calravik.retail.android.internal.util.ResourceLookup;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import intents.IntentQuery;

public final class BasicPlotService implements PlotService {

    private static final String TAG = "Plot/BasicPlotService";
    /**
     * Source of the stored enabled flag and cooldown state; the update interval is written here
     * directly instead of being sent to the service.
     */
    private final PreferencesStore settings;
    private final LogFileProvider logFileProvider;
    private final Context        context;

    /**
     * Stays Absent until start, stop, or configure (with no stored flag yet) sets it, and while
     * present it outranks the stored preference in isEnabled.
     */
    private Optional<Boolean> enabledState = Absent.instance();

    public BasicPlotService(PreferencesStore settings, LogFileProvider logFileProvider, Context context){
        // Rejects any null dependency, so the rest of the class can use these fields without null
        // checks.
        if(settings == null || logFileProvider == null || context == null){
            throw new IllegalArgumentException();
        }

        this.settings = settings;
        this.logFileProvider = logFileProvider;
        this.context = context;
    }

    /**
     * Resolves the request action, sends it to the background service, and lets IntentQuery
     * collect the reply sent under the response action. The list is wrapped read-only. Any
     * exception, including a failed resource lookup, is logged with desc, and result keeps its
     * initial empty list, so callers get an empty collection rather than an exception.
     */
    private <T> Collection<T> fetchList(String desc, String queryActionKey, String responseActionKey) {
        Collection<T> result = Collections.emptyList();
        try {
            String action = ResourceLookup.resolve(context, queryActionKey);
            Intent intent = createServiceIntent();
            intent.setAction(action);

            IntentQuery query = new IntentQuery(context, ResourceLookup.resolve(context, responseActionKey), intent);
            result = Collections.<T>unmodifiableList((List) query.execute());
        } catch (Exception e) {
            PlotLog.error(context, TAG, "Failed to retrieve " + desc, e);
        }

        return result;
    }

    private void sendLogByEmail(File file) {
        try {
            String emailSubject = "Debug log PlotPlugin";
            final String emailBody =
                "Hi,\n" +
                    "This email contains the debug log from your Android device.\n\n" +
                    "Kind Regards,\n" +
                    "Plot Projects";

            String providerName = Compatibility.getProviderAuthority(context);

            // The content URI carries only the file's name under the gzip path of the app's
            // provider authority, not the file's full path.
            String uri = "content://" + providerName + "/gzip/" + file.getName();

            // SENDTO with an empty mailto address leaves both the choice of mail app and the
            // recipient to the user.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", ""));
            intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
            intent.putExtra(Intent.EXTRA_TEXT, emailBody);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
            // Required because the context need not be an Activity, and Android only lets a
            // non-Activity context start an activity in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Found no application to send mail with.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Explicit intent to PlotBackgroundService with the init-service action; callers either add
     * extras to it or overwrite its action while keeping the target class.
     */
    private Intent createServiceIntent() {
        final String action = ResourceLookup.resolve(context, "plot.internal.init_service");
        return new Intent(action, null, context, PlotBackgroundService.class);
    }

    @Override
    public final void stop() {
        final String action = ResourceLookup.resolve(context, "plot.internal.stop_service");
        final Intent intent = new Intent(action, null, context, PlotBackgroundService.class);

        context.startService(intent);
        // Set after the intent is sent, so isEnabled reports false right away, even if the stored
        // preference still says true.
        this.enabledState = new Present<Boolean>(false);
    }

    @Override
    public void setCooldownPeriod(int cooldownPeriod) {
        Intent intent = createServiceIntent();
        intent.putExtra("cooldown_period", cooldownPeriod);
        context.startService(intent);
    }

    @Override
    public void setUpdateInterval(long minUpdateInterval) {
        // No intent is sent; the interval only goes into settings.
        this.settings.setUpdateInterval(minUpdateInterval);
    }

    @Override
    public final void configure(final PlotConfiguration configuration) {
        Intent intent = createServiceIntent();

        // A null configuration still sends the bare init intent with no extras.
        if (configuration != null) {
            if (configuration.getPublicToken() != null) {
                intent.putExtra("public_token", configuration.getPublicToken());
            }

            // Both flags are sent whenever a configuration is given, while the public token is
            // only added when it is non-null.
            intent.putExtra("enable_on_first_run", configuration.getEnableOnFirstRun());
            intent.putExtra("cooldown_period", configuration.getCooldownPeriod());

            // Remember the requested state while no enabled state has been stored yet.
            if (this.settings.getEnabled().isEmpty()) {
                // E.g. with enableOnFirstRun true and no stored flag, isEnabled returns true
                // immediately, before the service has stored anything.
                this.enabledState = new Present<Boolean>(configuration.getEnableOnFirstRun());
            }
        }

        context.startService(intent);
    }

    @Override
    public final void setPublicToken(String publicToken) {
        // A null token is dropped silently with no log, unlike the null checks in the segmentation
        // and advertiser calls.
        if (publicToken == null) {
            return;
        }

        final Intent intent = createServiceIntent();
        intent.putExtra("public_token", publicToken);
        context.startService(intent);
    }

    @Override
    public final void addSegmentationProperty(final String property, final String value) {
        if (property == null || value == null) {
            PlotLog.warn(context, "Plot", "Segmentation property and/or value is set to null");
            return;
        }

        // Key and value travel together as a two-element array, property at index 0 and value at
        // index 1, under the single "property" extra.
        final String[] segmentationProperty = new String[2];
        segmentationProperty[0] = property;
        segmentationProperty[1] = value;

        final Intent intent = createServiceIntent();
        intent.putExtra("property", segmentationProperty);
        context.startService(intent);
    }

    @Override
    public final void setAdvertiserIdentifier(String advertiserId, boolean advertiserOptOut) {
        // Only the id is checked; the opt-out flag is always sent along with a non-null id.
        if (advertiserId == null) {
            PlotLog.warn(context, "Plot", "Advertising id cannot be null");
            return;
        }

        final Intent intent = createServiceIntent();
        intent.putExtra("advertiser_id", advertiserId);
        intent.putExtra("advertiser_opt_out", advertiserOptOut);

        context.startService(intent);
    }

    @Override
    public final void start() {
        final String action = ResourceLookup.resolve(this.context, "plot.internal.start_service");
        final Intent intent = new Intent(action, null, this.context, PlotBackgroundService.class);

        context.startService(intent);
        this.enabledState = new Present<Boolean>(true);
    }

    @Override
    public final void setSmallIcon(String iconName) {
        // A null name still sends the intent, with id 0.
        int iconId = 0;
        if (iconName != null) {
            iconId = ResourceIds.getDrawableId(this.context, iconName);
        }

        final Intent intent = createServiceIntent();
        intent.putExtra("small_icon", iconId);
        context.startService(intent);
    }

    @Override
    public final void setAccentColor(String colorName) {
        // As with the icon, a null name still sends the intent, with id 0.
        int colorId = 0;
        if (colorName != null) {
            colorId = ResourceIds.getColor(this.context, colorName);
        }

        Intent intent = createServiceIntent();
        intent.putExtra("accent_color", colorId);
        context.startService(intent);
    }

    @Override
    public final boolean isEnabled() {
        // Precedence is local request, then stored flag, then false. E.g. after stop() this
        // returns false whatever the preference holds, and on a fresh instance with nothing stored
        // it returns false.
        return this.enabledState.getOrElse(this.settings.getEnabled().getOrElse(false));
    }

    @Override
    public final void sendDebugLog() {
        Toast toast;

        // Checks run in order: debug mode, then provider, then log file. Only a found log file
        // leaves without a toast, because it hands off to the mail intent.
        if (!Compatibility.isDebugEnabled(this.context)) {
            toast = Toast.makeText(this.context, "This feature is only available when debug set on the PlotBackgroundService.", Toast.LENGTH_LONG);
        } else if (!Compatibility.hasProvider(this.context)) {
            String providerName = Compatibility.getProviderAuthority(this.context);
            toast = Toast.makeText(this.context, "Missing provider:" + providerName, Toast.LENGTH_LONG);
        } else {
            File log = this.logFileProvider.getLogFile();
            if (log != null) {
                sendLogByEmail(log);
                return;
            } else {
                toast = Toast.makeText(this.context, "No log file is available.", Toast.LENGTH_LONG);
            }
        }

        // Reached by each failure branch, each of which has assigned its own message.
        toast.show();
    }

    @Override
    public final Collection<NotificationTrigger> getLoadedNotifications() {
        // Each list getter gives fetchList a description for the error log, the request action
        // key, and the response action key IntentQuery waits for.
        return fetchList("loaded notifications", "plot.internal.list_notifications", "plot.internal.list_notifications_response");
    }

    @Override
    public final Collection<Geotrigger> getLoadedGeotriggers() {
        return fetchList("loaded geotriggers", "plot.internal.list_geotriggers", "plot.internal.list_notifications_geotriggers");
    }

    @Override
    public final Collection<SentGeotrigger> getSentGeotriggers() {
        return fetchList("sent geotriggers", "plot.internal.list_sent_geotriggers", "plot.internal.list_sent_geotriggers_response");
    }

    @Override
    public final Collection<SentNotification> getSentNotifications() {
        return fetchList("sent notifications", "plot.internal.list_sent_notifications", "plot.internal.list_sent_notifications_response");
    }

    @Override
    public final void clearSentGeotriggers() {
        Intent intent = createServiceIntent();
        // Keeps the explicit PlotBackgroundService target but replaces the init action with the
        // clear action.
        intent.setAction(ResourceLookup.resolve(context, "plot.internal.clear_sent_geotriggers"));
        context.startService(intent);
    }

    @Override
    public final void clearSentNotifications() {
        Intent intent = createServiceIntent();
        intent.setAction(ResourceLookup.resolve(context, "plot.internal.clear_sent_notifications"));
        context.startService(intent);
    }

    @Override
    public Optional<Long> getCooldownPeriodState() {
        // Read from settings, not requested from the service.
        return settings.getCooldownPeriodState();
    }

    @Override
    public void forceLocationUpdate() {
        // Unlike the other senders, this one catches any failure from the resource lookup or
        // startService and only logs it.
        try{
            String action = ResourceLookup.resolve(context, "plot.internal.location_request");

            Intent intent = createServiceIntent();
            intent.setAction(action);
            context.startService(intent);
        } catch(Exception e){
            PlotLog.error(context, TAG, "Failed to force location update", e);
        }
    }

}
