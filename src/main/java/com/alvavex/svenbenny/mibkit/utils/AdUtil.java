/*
 * Schedules a rewarded ad to load and show after a delay read from stored preferences. showAd
 * cancels any pending timer, makes a new one, and schedules a task whose run posts ShowRewardedAds
 * to the handler, so loading starts on the handler's thread rather than the timer thread. destroy
 * cancels whatever timer is pending. The timer, handler and last-loaded ad are static, so every
 * caller shares them.
 */
package com.alvavex.svenbenny.mibkit.utils;

import android.app.Activity;
import android.os.Handler;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.alvavex.svenbenny.mibkit.R;

import java.util.Timer;
import java.util.TimerTask;

public class AdUtil {

    /**
     * Shared by showAd and destroy; each sets it to null after cancelling, which is why both check
     * for null first.
     */
    private static Timer timer = new Timer();
    /**
     * Built with no looper argument, so it binds to the thread that first loads this class, and
     * posts from the timer thread run there.
     */
    private static Handler handler = new Handler();
    private static RewardedAd rewardedVideoAd;

    public static void destroy(Activity activity) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public static void showAd(final Activity activity) {
        // Cancelling first keeps only the latest schedule when showAd is called repeatedly; a
        // cancelled Timer accepts no new tasks, hence the fresh one below.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        timer = new Timer();

        // Loads and shows a rewarded ad on the main thread once the delay has passed
        TimerTask doTaskTimer = new TimerTask() {
            @Override
            public void run() {
                handler.post(() -> ShowRewardedAds(activity));
            }
        };

        LoginPreferences prefs = new LoginPreferences(activity.getApplicationContext());
        // The stored count is treated as seconds, e.g. a count of 30 gives 30000 ms; a negative
        // result makes schedule throw IllegalArgumentException.
        timer.schedule(doTaskTimer, 1000 * prefs.getAdFrequencyCount());
    }

    private static void ShowRewardedAds(Activity activity) {
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(activity, activity.getResources().getString(R.string.rewarded_adMob_ad_unit_id),
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        rewardedVideoAd = ad;
                        // The ad is shown as soon as it loads, and the reward callback does
                        // nothing.
                        rewardedVideoAd.show(activity, rewardItem -> { });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Drops any earlier ad so the field does not keep it after a failed load.
                        rewardedVideoAd = null;
                    }
                });
    }
}
