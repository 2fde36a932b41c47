// Stand-in for Google Mobile Ads (play-services-ads 19.x, not served at a version with these classes):
// the reward a user earned from a rewarded ad (never earned here).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
