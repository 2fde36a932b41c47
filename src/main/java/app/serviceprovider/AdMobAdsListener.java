/*
 * Adapts AdMob banner callbacks to the app's AppAdsListener: a successful load hands over the
 * loaded AdView, and a failed load reports ADS_ADMOB with the error code; other events are
 * ignored.
 */
package app.serviceprovider;

import app.enginev4.AdsEnum;
import app.listener.AppAdsListener;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

public class AdMobAdsListener extends AdListener {

    public final AdView mAdView;
    public final AppAdsListener listener;

    public AdMobAdsListener(AdView mAdView, AppAdsListener listener) throws Exception {

        this.mAdView = mAdView;
        this.listener = listener;

        if (mAdView == null || listener == null)
            throw new Exception("AdView and AppAdsListener cannot be null ");
    }

    @Override
    public void onAdLoaded() {
        listener.onAdLoaded(mAdView);
    }

    @Override
    public void onAdFailedToLoad(int i) {
        // The numeric error code becomes the message text, so code 3 is reported as "3".
        listener.onAdFailed(AdsEnum.ADS_ADMOB, String.valueOf(i));
    }

    @Override
    public void onAdOpened() {
    }

    @Override
    public void onAdClicked() {
    }


    @Override
    public void onAdLeftApplication() {
    }

    @Override
    public void onAdClosed() {
    }
}
