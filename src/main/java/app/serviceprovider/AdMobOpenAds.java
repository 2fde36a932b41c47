/*
 * Loads, caches and shows one AdMob app open ad at a time, reporting to an AppFullAdsListener with
 * the FULL_OPEN_ADS_ADMOB tag. The appOpenAd field is the shared cache: loadAd fills it and skips
 * loading while it is set, and showAdIfAvailable shows it, then clears it when the ad is dismissed
 * or fails to show. After a dismissal, or when nothing is cached at show time, showAdIfAvailable
 * starts a reload with isCalledFromOnStart false, so that reload's outcome reaches no listener.
 */
package app.serviceprovider;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import app.enginev4.AdsEnum;
import app.listener.AppFullAdsListener;
import app.utils.EngineConstant;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class AdMobOpenAds {

    /**
     * Shared instance built by getInstance; the constructor starts the Mobile Ads SDK and ignores
     * its completion status.
     */
    public static AdMobOpenAds instance;
    public AppOpenAd.AppOpenAdLoadCallback loadCallback;
    public AppOpenAd appOpenAd = null;

    public AdMobOpenAds(Context context) {
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    /**
     * The repeated null check under the class lock keeps a waiting caller from building a second
     * instance; only the first call's context is used.
     */
    public static AdMobOpenAds getInstance(Context context) {
        if (instance == null) {
            synchronized (AdMobOpenAds.class) {
                if (instance == null) {
                    instance = new AdMobOpenAds(context);
                }
            }
        }
        return instance;
    }

    /**
     * Check if ad exists and can be shown.
     */
    public boolean isAdAvailable() {
        return appOpenAd != null;
    }

    /**
     * Loads an app open ad unless one is already cached; the listener is only
     * notified when isCalledFromOnStart is true.
     */
    public void loadAd(Activity activity, String appOpenAdId, final AppFullAdsListener listener, final boolean isCalledFromOnStart) {

        if (appOpenAdId != null && !appOpenAdId.equals("")) {
            final String unitId = appOpenAdId.trim();

            // A cached ad ends the call without touching the listener, so a caller waiting for
            // onFullAdLoaded with isCalledFromOnStart true hears nothing from this call.
            if (isAdAvailable()) {
                return;
            }

            loadCallback =
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        /**
                         * Called when an app open ad has loaded.
                         *
                         * @param ad the loaded app open ad.
                         */
                        @Override
                        public void onAppOpenAdLoaded(AppOpenAd ad) {
                            // Storing the ad is what makes isAdAvailable true and lets
                            // showAdIfAvailable display it.
                            AdMobOpenAds.this.appOpenAd = ad;
                            if (isCalledFromOnStart)
                                listener.onFullAdLoaded();
                        }

                        /**
                         * Called when an app open ad has failed to load.
                         *
                         * @param loadAdError the error.
                         */
                        @Override
                        public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {
                            if (isCalledFromOnStart)
                                listener.onFullAdFailed(AdsEnum.FULL_OPEN_ADS_ADMOB, loadAdError.getMessage());
                        }
                    };


            AppOpenAd.load(
                    activity, unitId, EngineConstant.getAdRequest(),
                    AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                    loadCallback);

        } else {
            // An empty or null id is reported even when isCalledFromOnStart is false.
            listener.onFullAdFailed(AdsEnum.FULL_OPEN_ADS_ADMOB, "Id null");
        }

    }

    public void showAdIfAvailable(final Activity context, final String appOpenAdId, final AppFullAdsListener listener) {


        if (context == null || appOpenAdId == null || appOpenAdId.equals("")) {
            listener.onFullAdFailed(AdsEnum.FULL_OPEN_ADS_ADMOB, "Id null");
            return;
        }

        final String unitId = appOpenAdId.trim();

        if (!isAdAvailable()) {
            Log.d("AppOpenManager", "Can not show ad.");
            // The message here is always "false", the string form of isAdAvailable, and the
            // failure is reported before the reload is requested.
            listener.onFullAdFailed(AdsEnum.FULL_OPEN_ADS_ADMOB, String.valueOf(isAdAvailable()));
            loadAd(context, unitId, listener, false);
        } else {
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Clearing the cache before calling loadAd is required, since loadAd
                            // returns early while an ad is still stored.
                            appOpenAd = null;
                            listener.onFullAdClosed();
                            loadAd(context, unitId, listener, false);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            appOpenAd = null;
                            listener.onFullAdFailed(AdsEnum.FULL_OPEN_ADS_ADMOB, adError.getMessage());
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {}
                    };

            appOpenAd.show(context, fullScreenContentCallback);
            // onFullAdLoaded is sent right after show is requested, without waiting for
            // onAdShowedFullScreenContent.
            listener.onFullAdLoaded();

        }
    }


}
