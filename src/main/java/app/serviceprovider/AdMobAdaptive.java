/*
 * Loads AdMob anchored adaptive banners sized to the screen width. A shared instance, created
 * through getInstance, starts the Mobile Ads SDK once. loadBanner then builds an AdView, sizes it
 * with getAdSize and hands results to an AdMobAdsListener, which forwards them to the app's
 * AppAdsListener. Empty ids and setup exceptions are reported to that listener with the ADS_ADMOB
 * tag.
 */
package app.serviceprovider;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;

import app.enginev4.AdsEnum;
import app.listener.AppAdsListener;
import app.utils.EngineConstant;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class AdMobAdaptive {
    public static AdMobAdaptive instance;

    public AdMobAdaptive(Context context) {
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    /**
     * The second null check runs under the class lock, so a caller that waited on the lock reuses
     * the instance the first caller built; later calls ignore their context.
     */
    public static AdMobAdaptive getInstance(Context context) {
        if (instance == null) {
            synchronized (AdMobAdaptive.class) {
                if (instance == null) {
                    instance = new AdMobAdaptive(context);
                }
            }
        }
        return instance;
    }

    /**
     * Anchored adaptive banner size for the current screen width in dp.
     */
    public final AdSize getAdSize(Activity activity) {
        int adWidth;

        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);


        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Pixels divided by density gives the width in dp; for example, 1080 px at density 2.625
        // gives 411.43, which the cast truncates to 411.
        adWidth = (int) (widthPixels / density);


        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity,adWidth);
    }

    public void loadBanner(Activity context, String bannerId, final AppAdsListener listener) {

        if (bannerId != null && !bannerId.equals("")) {

            AdView mAdView = new AdView(context);
            mAdView.setAdUnitId(bannerId);
            mAdView.setAdSize(getAdSize(context));
            AdRequest adRequest = EngineConstant.getAdRequest();

            try {
                // The AdMobAdsListener constructor throws when the view or listener is null, and
                // the catch below turns that into an onAdFailed call carrying the exception
                // message.
                mAdView.setAdListener(new AdMobAdsListener(mAdView, listener));
                mAdView.loadAd(adRequest);
            } catch (Exception e) {
                listener.onAdFailed(AdsEnum.ADS_ADMOB, e.getMessage());
                e.printStackTrace();
            }
        } else {
            listener.onAdFailed(AdsEnum.ADS_ADMOB, "Banner Id null");
        }

    }


}
