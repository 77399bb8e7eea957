// Stand-in for the Google Mobile Ads SDK (not served here): an ad service, which is not rebuilt.
package com.google.android.gms.ads;

/**
 * An ad's size in density-independent pixels.
 */
public final class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
