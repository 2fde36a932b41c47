/*
 * Loads AdMob rewarded videos through the single RewardedVideoAd object obtained in the
 * constructor, reporting to an AppFullAdsListener with the ADS_REWARDED_ADMOB tag. Each loadAd
 * installs a new RewardedVideoListener holding the context, trimmed id and app listener, then
 * requests the ad. When a shown video closes, that listener tells the app and calls loadAd again
 * with the same values, so a new video is requested after each one.
 */
package app.serviceprovider;

import android.content.Context;

import app.enginev4.AdsEnum;
import app.listener.AppFullAdsListener;
import app.utils.EngineConstant;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class AdMobRewardedVideo {
    public static AdMobRewardedVideo instance;

    public RewardedVideoAd rewardedVideoAd;

    public AdMobRewardedVideo(Context context) {
        MobileAds.initialize(context, new NoOpInitializationListener());
        // The RewardedVideoAd is fetched once per instance and reused by every later loadAd.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
    }

    /**
     * The second null check inside the class lock keeps a caller that waited there from creating
     * another instance.
     */
    public static AdMobRewardedVideo getInstance(Context context) {
        if (instance == null) {
            synchronized (AdMobRewardedVideo.class) {
                if (instance == null) {
                    instance = new AdMobRewardedVideo(context);
                }
            }
        }
        return instance;
    }

    public void loadAd(final Context context, String rewardedId, final AppFullAdsListener listener) {

        if (rewardedId != null && !rewardedId.equals("")) {

            final String unitId = rewardedId.trim();


            // The listener is replaced before each load, so callbacks carry the id and listener of
            // the latest loadAd call.
            rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoListener(context, unitId, listener));

            final AdRequest adRequest = EngineConstant.getAdRequest();

            try {

                rewardedVideoAd.loadAd(unitId, adRequest);

            } catch (Exception e) {
                listener.onFullAdFailed(AdsEnum.ADS_REWARDED_ADMOB, e.getMessage());
            }
        }else {
            listener.onFullAdFailed(AdsEnum.ADS_REWARDED_ADMOB, "Rewarded Video Id null");
        }
    }

    private class RewardedVideoListener implements RewardedVideoAdListener {
        public Context context;
        public String id;
        public AppFullAdsListener listener;

        public RewardedVideoListener(Context context, String id, AppFullAdsListener listener) {
            this.context = context;
            this.id = id;
            this.listener = listener;
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
        }

        @Override
        public void onRewardedVideoAdLoaded() {

        }

        @Override
        public void onRewardedVideoAdOpened() {
        }

        @Override
        public void onRewardedVideoStarted() {

        }

        @Override
        public void onRewarded(RewardItem rewardItem) {

        }

        @Override
        public void onRewardedVideoCompleted() {
        }

        @Override
        public void onRewardedVideoAdClosed() {
            listener.onFullAdClosed();
            // The inner class calls the outer loadAd, which sets a fresh listener with the same
            // values and requests the next video.
            loadAd(context, id, listener);
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int i) {
            // Load failures here are tagged ADS_REWARDED_ADMOB, as loadAd tags its own failures
            // ADS_REWARDED_ADMOB.
            listener.onFullAdFailed(AdsEnum.ADS_REWARDED_ADMOB, String.valueOf(i));
        }
    }
}
