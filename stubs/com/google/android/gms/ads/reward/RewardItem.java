// Stand-in for Google Mobile Ads (play-services-ads 19.x, not served at a version with these classes):
// the reward of a rewarded video (never earned here).
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
