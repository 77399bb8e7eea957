/*
 * Parcelable block that, when its type is "googleadmob", builds an ad manager banner sized to the
 * space it gets on screen and forwards pause, resume and destroy to it. Only type, ad key and
 * parameters survive parcelling; the activity, view, request and measured size are rebuilt by
 * getView. The lifecycle methods act only once getView has created the banner view. getView and
 * the lifecycle methods call equals on the type, so it must be set before any of them runs.
 */
package com.alvavex.svenbenny.mibkit.model;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

public class AdBlock extends AbstractBlockItem {
    private Activity mActivity;
    private String mAdKey;
    private String mType = null;
    private String mParameters = null;
    private AdManagerAdRequest mAdRequest;
    private AdManagerAdView mAdView;
    private int mAdViewWidth;
    private int mAdViewHeight;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The banner's size and ad unit are set only once layout has given the view real dimensions,
     * so the ad request waits for the first global layout pass and the listener then removes
     * itself so the ad loads once.
     */
    private View initGoogleDoubleClickBannerAds (final Activity activity,final String adId) {

        mAdView = new AdManagerAdView(activity);
        ViewTreeObserver viewTreeObserver = mAdView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener((new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Pixels are divided by the system density to get the dp units AdSize takes; for
                // example 720 px at density 2.0 gives 360 dp.
                mAdViewWidth = (int) (mAdView.getWidth() / Resources.getSystem().getDisplayMetrics().density);
                mAdViewHeight = (int) (mAdView.getHeight() / Resources.getSystem().getDisplayMetrics().density);
                AdSize adSize = new AdSize(mAdViewWidth, mAdViewHeight);
                mAdView.setAdSizes(adSize);
                mAdView.setAdUnitId(adId);
                mAdRequest = new AdManagerAdRequest.Builder().build();
                mAdView.loadAd(mAdRequest);
                // remove the GlobalLayoutListener
                mAdView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        }));

        // Clicks are reported through AdClickListener, which records an analytics event using this
        // activity.
        AdListener adListener = new AdClickListener(activity);
        mAdView.setAdListener(adListener);

        return mAdView;
    }

    public AdBlock() {
        super();
        mType = null;
        mAdKey = null;
        mParameters = null;
    }

    /**
     * Fields are read in the same order writeToParcel writes them: type, ad key, parameters.
     */
    public AdBlock(Parcel in) {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        mType = in.readString();
        mAdKey = in.readString();
        mParameters = in.readString();
    }

    public static final Creator<AdBlock> CREATOR = new Creator() {
        public AdBlock createFromParcel(Parcel in) {
            return new AdBlock(in);
        }

        public AdBlock[] newArray(int size) {
            return new AdBlock[size];
        }
    };

    @Override
    public View getView(Context context) {
        // The context is cast to Activity, so a context that is not an activity fails here.
        mActivity = (Activity)context;
        String type = mType;
        // Any other type yields null, so callers must cope with having no view.
        if (type.equals("googleadmob")) {
            String adId = mAdKey;
            return initGoogleDoubleClickBannerAds(mActivity, adId);
        }
        return null;
    }

    /**
     * Does nothing until getView has built a banner for the "googleadmob" type.
     */
    public void onPause() {
        String type = mType;
        if (type.equals("googleadmob") && mAdView != null) {
            mAdView.pause();
        }
    }

    public void onDestroy() {
        String type = mType;
        if (type.equals("googleadmob") && mAdView != null) {
            mAdView.destroy();
        }
    }

    public void onResume() {
        String type = mType;
        if (type.equals("googleadmob") && mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mType);
        dest.writeString(mAdKey);
        dest.writeString(mParameters);
    }

    public String getType() {
        return this.mType;
    }

    public String getParameters() {
        return this.mParameters;
    }

    public String getAdKey() {
        return this.mAdKey;
    }

    public void setType(String key) {
        this.mType = key;
    }

    public void setParameters(String parameters) {
        this.mParameters = parameters;
    }

    public void setAdKey(String adKey) {
        this.mAdKey = adKey;
    }
}
