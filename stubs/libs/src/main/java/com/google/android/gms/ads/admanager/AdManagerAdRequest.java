// Stand-in for the Google Mobile Ads SDK (not served here): an ad service, which is not rebuilt.
package com.google.android.gms.ads.admanager;

/**
 * A request for an Ad Manager ad.
 */
public final class AdManagerAdRequest {
    private AdManagerAdRequest() {
    }

    public static final class Builder {
        public AdManagerAdRequest build() {
            return new AdManagerAdRequest();
        }
    }
}
