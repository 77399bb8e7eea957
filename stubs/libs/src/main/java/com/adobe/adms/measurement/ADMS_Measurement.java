// Stand-in for Adobe's ADMS measurement library (com.adobe.adms.measurement, not in the served adobeMobileLibrary 4.x): takes the calls and sends nothing.
package com.adobe.adms.measurement;

import android.app.Activity;
import android.content.Context;

import java.util.Hashtable;

/**
 * The shared measurement instance, made by {@link #sharedInstance(Context)} and returned by
 * {@link #sharedInstance()} from then on. The report suites it would send to are outside this
 * build, so its settings, sessions and hits go nowhere.
 */
public final class ADMS_Measurement {
    private static ADMS_Measurement sInstance;

    private ADMS_Measurement() {
    }

    public static synchronized ADMS_Measurement sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ADMS_Measurement();
        }
        return sInstance;
    }

    public static synchronized ADMS_Measurement sharedInstance() {
        return sInstance;
    }

    public void configureMeasurement(String reportSuiteIDs, String trackingServer) {
    }

    public void setDebugLogging(boolean debugLogging) {
    }

    public void setOfflineTrackingEnabled(boolean enabled) {
    }

    public void setOfflineHitLimit(int limit) {
    }

    public void startActivity(Activity activity) {
    }

    public void stopActivity() {
    }

    public void trackAppState(String appState) {
    }

    public void trackAppState(String appState, Hashtable<String, Object> contextData) {
    }

    public void trackLink(String linkURL, String linkType, String linkName,
                          Hashtable<String, Object> contextData, Hashtable<String, Object> variables) {
    }
}
