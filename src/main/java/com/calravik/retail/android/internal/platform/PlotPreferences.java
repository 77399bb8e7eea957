/*
 * Persists two service settings, an enabled flag and the time location services were requested, in
 * a named SharedPreferences file. Reads return Absent when a key was never written, so callers can
 * tell "never set" apart from false or 0. Writes use apply, which updates the in-memory copy at
 * once and saves to disk in the background, so a read right afterwards in the same process already
 * sees the new value.
 */
package com.calravik.retail.android.internal.platform;

import android.content.Context;
import android.content.SharedPreferences;

import com.calravik.retail.android.internal.core.PreferencesStore;
import com.calravik.retail.android.internal.util.Absent;
import com.calravik.retail.android.internal.util.Compatibility;
import com.calravik.retail.android.internal.util.Optional;
import com.calravik.retail.android.internal.util.Present;

public final class PlotPreferences implements PreferencesStore {

    private final Context context;
    private final String prefsName;

    public PlotPreferences(Context context, String prefsName) {
        this.context = context;
        this.prefsName = prefsName;
    }

    private SharedPreferences getPreferences() {
        // MODE_MULTI_PROCESS makes getSharedPreferences reload the file if another process changed
        // it. The instance is fetched on every call, not cached.
        return this.context.getSharedPreferences(this.prefsName, Context.MODE_MULTI_PROCESS);
    }

    private Optional<Boolean> readOptionalBoolean(String key) {
        SharedPreferences sharedPreferences = getPreferences();
        Optional<Boolean> serviceEnabled;
        // contains is checked first because the default passed to getBoolean can't be told apart
        // from a stored false.
        if (!sharedPreferences.contains(key)) {
            serviceEnabled = Absent.get();
        } else {
            boolean preference = sharedPreferences.getBoolean(key, false);
            serviceEnabled = new Present<>(preference);
        }
        return serviceEnabled;
    }
    private Optional<Long> readOptionalLong(String key) {
        SharedPreferences sharedPreferences = getPreferences();
        Optional<Long> locationRequestedDate;
        if (!sharedPreferences.contains(key)) {
            locationRequestedDate = Absent.get();
        } else {
            // The same contains guard applies here, since a stored 0 would otherwise look like a
            // missing key.
            long preference = sharedPreferences.getLong(key, 0);
            locationRequestedDate = new Present<>(preference);
        }
        return locationRequestedDate;
    }

    private void writeBoolean(String key, boolean value) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    private void writeLong(String key, long value) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putLong(key, value);
        edit.apply();
    }

    @Override
    public Optional<Boolean> getServiceEnabled() {
        return readOptionalBoolean("PLOT_SERVICE_ENABLED");
    }

    @Override
    public Optional<Long> getLocationRequestedDate() {
        return readOptionalLong("PLOT_DATE_LOCATION_SERVICES_REQUESTED");
    }

    @Override
    public void setServiceEnabled(boolean serviceEnabled) {
        writeBoolean("PLOT_SERVICE_ENABLED", serviceEnabled);
    }

    @Override
    public void setLocationRequestedDate(long locationRequestedDate) {
        writeLong("PLOT_DATE_LOCATION_SERVICES_REQUESTED", locationRequestedDate);
    }

    @Override
    public boolean isConfigured() {
        // Delegates to the compatibility check and doesn't depend on anything stored in this file.
        return Compatibility.isCompatible(this.context);
    }
}
