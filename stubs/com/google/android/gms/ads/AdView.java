// Stand-in for Google Mobile Ads (play-services-ads 19.x, not served at a version with these classes):
// a banner view. It stays empty: every load reports onAdFailedToLoad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        final AdListener listener = adListener;
        if (listener != null) {
            NoAds.report(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailedToLoad(NoAds.NO_FILL);
                }
            });
        }
    }
}
