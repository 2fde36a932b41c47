// Stand-in for Google Mobile Ads (play-services-ads 19.x, not served at a version with these classes):
// an app-open ad. None ever loads: load reports onAppOpenAdFailedToLoad.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.NoAds;

/**
 * load ignores its arguments and fails through NoAds, and show calls its failure callback at once
 * on the caller's thread, where the SDK fetches and displays ads.
 */
public final class AppOpenAd {

    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;

    private AppOpenAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, int orientation,
                            final AppOpenAdLoadCallback callback) {
        NoAds.report(new Runnable() {
            @Override
            public void run() {
                callback.onAppOpenAdFailedToLoad(new LoadAdError(NoAds.MESSAGE));
            }
        });
    }

    public void show(Activity activity, FullScreenContentCallback callback) {
        callback.onAdFailedToShowFullScreenContent(new AdError(NoAds.MESSAGE));
    }

    public abstract static class AppOpenAdLoadCallback {
        public void onAppOpenAdLoaded(AppOpenAd ad) {
        }

        public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {
        }
    }
}
