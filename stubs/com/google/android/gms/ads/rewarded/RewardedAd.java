// Stand-in for Google Mobile Ads (play-services-ads 19.x, not served at a version with these classes):
// a rewarded ad. It never loads: loadAd reports onRewardedAdFailedToLoad and isLoaded stays false.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NoAds;

public class RewardedAd {

    public RewardedAd(Context context, String adUnitId) {
    }

    public void loadAd(AdRequest adRequest, final RewardedAdLoadCallback callback) {
        NoAds.report(new Runnable() {
            @Override
            public void run() {
                callback.onRewardedAdFailedToLoad(NoAds.NO_FILL);
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        callback.onRewardedAdFailedToShow(NoAds.NO_FILL);
    }
}
