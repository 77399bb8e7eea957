package com.calravik.retail.android.internal.location;

import com.calravik.retail.android.Geotrigger;
import com.calravik.retail.android.NotificationTrigger;
import com.calravik.retail.android.PlotConfiguration;
import com.calravik.retail.android.SentGeotrigger;
import com.calravik.retail.android.SentNotification;
import com.calravik.retail.android.internal.util.Optional;

import java.util.Collection;

/**
 * Public-facing control surface for the background location service.
 */
public interface PlotService {

    /**
     * Stops the Plot background service.
     */

    void stop();

    /**
     * Configure Plot based on the parameters in the configuration
     *
     * @param configuration A configuration object that has been configured with the different options
     */

    void configure(PlotConfiguration configuration);

    /**
     * Set the public token. Null values are ignored.
     *
     * @param publicToken The public token.
     */

    void setPublicToken(String publicToken);

    /**
     * Add a segmentation property.
     *
     * @param property The property key to add.
     * @param value    The corresponding value to add.
     */

    void addSegmentationProperty(String property, String value);

    /**
     * Set the advertiser identification information.
     *
     * @param advertisingId Advertisement identification of the device
     * @param optOut        Opt-out boolean for advertisement tracking of the device
     */

    void setAdvertiserIdentifier(String advertisingId, boolean optOut);

    /**
     * Set the cooldown period.
     *
     * @param cooldownPeriod Cooldown period on notifications.
     */

    void setCooldownPeriod(int cooldownPeriod);

    /**
     * Set the minimum update interval.
     *
     * @param minInterval Minimal update interval.
     */
    void setUpdateInterval(long minInterval);

    /**
     * Starts the Plot background service.
     */

    void start();

    /**
     * Set the small icon that should be used for notifications.
     *
     * @param smallIcon The small icon that should be used for notifications.
     */

    void setSmallIcon(String smallIcon);

    /**
     * @return Whether the service is enabled.
     */

    boolean isEnabled();

    /**
     * Set the accent color that should be used for notifications.
     *
     * @param accentColor The accent color that should be used for notifications.
     */

    void setAccentColor(String accentColor);

    /**
     * Allows the user to send a zipped version of the debug log by e-mail. This will open any application capable of sending a mail.
     */

    void sendDebugLog();

    /**
     * Returns the list with currently loaded notifications
     *
     * @return The loaded notifications.
     */

    Collection<NotificationTrigger> getLoadedNotifications();

    /**
     * Returns the list with currently loaded geotriggers.
     */

    Collection<Geotrigger> getLoadedGeotriggers();

    /**
     * Returns the list with sent geotriggers.
     *
     * @return The list of sent geotriggers.
     */

    Collection<SentGeotrigger> getSentGeotriggers();

    /**
     * Returns the list with sent notifications.
     *
     * @return The list of sent notifications.
     */

    Collection<SentNotification> getSentNotifications();

    /**
     * Erase the list with all sent geotriggers.
     */

    void clearSentGeotriggers();

    /**
     * Erase the list with all sent notifications.
     */

    void clearSentNotifications();

    /**
     * Returns the current cooldown state.
     *
     * @return The state of cooldown.
     */

    Optional<Long> getCooldownPeriodState();

    /**
     * Requests a location update.
     */

    void forceLocationUpdate();
}
