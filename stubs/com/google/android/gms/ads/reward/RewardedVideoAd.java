// Stand-in for Google Mobile Ads (play-services-ads 19.x, not served at a version with these classes):
// the (legacy) rewarded video, had from MobileAds.getRewardedVideoAdInstance. It never loads:
// loadAd reports onRewardedVideoAdFailedToLoad.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NoAds;

public class RewardedVideoAd {

    private RewardedVideoAdListener listener;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest adRequest) {
        final RewardedVideoAdListener current = listener;
        if (current != null) {
            NoAds.report(new Runnable() {
                @Override
                public void run() {
                    current.onRewardedVideoAdFailedToLoad(NoAds.NO_FILL);
                }
            });
        }
    }
}
