package com.calravik.retail.android.internal.location;

/**
 * Class that stores the most recent status of an update.
 */

public class UpdateStatus {
    /**
     * Starts as OK until an update reports a failure.
     */
    public static String STATUS_OK = "OK";
    public static String STATUS_LOCATION_UPDATE_FAILED = "LOCATION_UPDATE_FAILED";
    public static String STATUS_DATA_UPDATE_FAILED = "DATA_UPDATE_FAILED";

    private String status = UpdateStatus.STATUS_OK;

    /**
     * Gets the status of the update last performed.
     *
     * @return The status of the last update.
     */

    public final String getStatus() {
        return this.status;
    }

    /**
     * Sets the status of the last update.
     *
     * @param status The status of the last update.
     */

    public final void setStatus(String status) {
        this.status = status;
    }
}
