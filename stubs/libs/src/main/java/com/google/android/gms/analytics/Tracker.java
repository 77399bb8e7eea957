// Stand-in for Google Analytics (play-services-analytics, whose implementation is not served here): a tracker that sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

/**
 * A tracker for one tracking id. The service it would report to is outside this build, so the
 * screen name and the hits it is given go nowhere.
 */
public final class Tracker {
    Tracker() {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> params) {
    }
}
