// Stand-in for the Google Mobile Ads SDK (not served here): an ad service, which is not rebuilt.
// With no ad network behind it, a loaded request shows an empty banner; a tap
// on it is the ad's click and reaches the listener, as the SDK reports one.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.widget.FrameLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

/**
 * A banner of an Ad Manager ad unit.
 */
public final class AdManagerAdView extends FrameLayout {
    private AdListener listener;
    private String adUnitId;
    private boolean paused;

    public AdManagerAdView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (listener != null && adUnitId != null && !paused) {
                listener.onAdClicked();
            }
        });
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** The banner keeps the size that its layout gives it. */
    public void setAdSizes(AdSize... sizes) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdManagerAdRequest request) {
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        listener = null;
    }
}
