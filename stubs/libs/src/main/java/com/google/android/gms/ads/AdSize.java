// Stand-in for the Google Mobile Ads SDK (not served here): an ad service, which is not rebuilt.
package com.google.android.gms.ads;

/**
 * An ad's size in density-independent pixels; the stand-in's banner keeps its layout's size.
 */
public final class AdSize {
    /**
     * Both values are dropped, unlike the SDK's AdSize.
     */
    public AdSize(int width, int height) {
    }
}
