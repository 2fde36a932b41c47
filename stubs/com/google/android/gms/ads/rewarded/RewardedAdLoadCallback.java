// Stand-in for Google Mobile Ads (play-services-ads 19.x, not served at a version with these classes):
// result of a rewarded-ad load.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {
    public void onRewardedAdLoaded() {
    }

    public void onRewardedAdFailedToLoad(int errorCode) {
    }
}
