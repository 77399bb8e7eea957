// Stand-in for the Google Mobile Ads SDK (not served here): an ad service, which is not rebuilt.
package com.google.android.gms.ads;

/**
 * Told what happens to an ad view's ad; the app overrides what it needs.
 */
public abstract class AdListener {
    public void onAdClicked() {
    }
}
