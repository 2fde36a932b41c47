// Stand-in for the engine library's app.listener.AppAdsListener: result of a banner load.
package app.listener;

import android.view.View;

import app.enginev4.AdsEnum;

public interface AppAdsListener {
    void onAdLoaded(View adView);

    void onAdFailed(AdsEnum provider, String message);
}
