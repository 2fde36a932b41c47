// Stand-in for the engine library's app.listener.AppFullAdsListener: events of a full-screen ad.
package app.listener;

import app.enginev4.AdsEnum;

public interface AppFullAdsListener {
    void onFullAdLoaded();

    void onFullAdFailed(AdsEnum provider, String message);

    void onFullAdClosed();
}
