/*
 * Loads and shows AdMob rewarded ads, reporting to an AppFullAdsListener with the
 * ADS_REWARDED_ADMOB tag. Each loadAd replaces the rewardedAd field with a new RewardedAd for the
 * trimmed id and starts its load. showAd shows that object once it reports isLoaded, and otherwise
 * starts a new load and reports a failure. Closing a shown ad triggers the next load, so showAd
 * and loadAd feed each other through the shared field.
 */
package app.serviceprovider;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import app.enginev4.AdsEnum;
import app.listener.AppFullAdsListener;
import app.utils.EngineConstant;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class AdMobRewardedAds {
    public static AdMobRewardedAds instance;
    public RewardedAd rewardedAd;

    public AdMobRewardedAds(Context context) {
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    /**
     * Lazily creates the shared instance; the null check is repeated under the class lock so a
     * caller that waited there does not build a second one.
     */
    public static AdMobRewardedAds getInstance(Context context) {
        if (instance == null) {
            synchronized (AdMobRewardedAds.class) {
                if (instance == null) {
                    instance = new AdMobRewardedAds(context);
                }
            }
        }
        return instance;
    }

    public void loadAd(final Context context, String rewardedId, final AppFullAdsListener listener) {

        if (rewardedId != null && !rewardedId.equals("")) {
            final String unitId = rewardedId.trim();

            // A fresh RewardedAd is made on every call, so any earlier ad held in the field,
            // loaded or not, is dropped.
            rewardedAd = new RewardedAd(context, unitId);

            RewardedAdLoadCallback callback = new RewardedAdLoadCallback() {
                @Override
                public void onRewardedAdFailedToLoad(int loadAdError) {
                    listener.onFullAdFailed(AdsEnum.ADS_REWARDED_ADMOB, String.valueOf(loadAdError));

                }

                // A successful load is not reported; callers learn of it only when showAd finds
                // isLoaded true.
                @Override
                public void onRewardedAdLoaded() {

                }
            };
            AdRequest ad = EngineConstant.getAdRequest();
            try {
                rewardedAd.loadAd(ad, callback);
            } catch (Exception e) {
                listener.onFullAdFailed(AdsEnum.ADS_REWARDED_ADMOB, e.getMessage());
            }
        } else {
            listener.onFullAdFailed(AdsEnum.ADS_REWARDED_ADMOB, "Rewarded Video Id null");
        }
    }

    public void showAd(final Context context, String rewardedId, final AppFullAdsListener listener) {

        if (context == null || rewardedId == null || rewardedId.equals("")) {
            listener.onFullAdFailed(AdsEnum.ADS_REWARDED_ADMOB, "Rewarded Video Id null");
            return;
        }
        final String unitId = rewardedId.trim();

        // With nothing loaded yet, a load is started before the failure is reported, so a later
        // showAd can succeed.
        if (rewardedAd == null) {
            loadAd(context, unitId, listener);
            listener.onFullAdFailed(AdsEnum.ADS_REWARDED_ADMOB, "Rewarded Video object null");
            return;
        }

        if (rewardedAd.isLoaded()) {


            RewardedAdCallback callback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {
                    // The listener's onFullAdLoaded marks the moment the ad opens on screen, not
                    // the end of loading.
                    listener.onFullAdLoaded();
                }

                @Override
                public void onRewardedAdClosed() {
                    // Closing notifies the listener and starts a reload so the next showAd finds
                    // an ad.
                    listener.onFullAdClosed();
                    loadAd(context, unitId, listener);
                }

                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                }

                @Override
                public void onRewardedAdFailedToShow(int i) {
                    listener.onFullAdFailed(AdsEnum.ADS_REWARDED_ADMOB, String.valueOf(i));
                }
            };

            // The cast means showAd needs an Activity at this point; any other Context type throws
            // ClassCastException.
            rewardedAd.show((Activity) context, callback);

        } else {
            loadAd(context, unitId, listener);
            // isLoaded is read after loadAd has swapped in a new RewardedAd, so the message
            // reflects that new object's state.
            listener.onFullAdFailed(AdsEnum.ADS_REWARDED_ADMOB, String.valueOf(rewardedAd.isLoaded()));
            Log.d("TAG", "The rewarded ad wasn't loaded yet.");
        }
    }

}
