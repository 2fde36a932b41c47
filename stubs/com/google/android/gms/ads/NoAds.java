// Stand-in for Google Mobile Ads (play-services-ads 19.x, not served at a version with these classes):
// the one place every load of this stand-in ends: it reports, on the main thread, that there is no ad.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class NoAds {

    /** Error code passed to the int-code failure callbacks: no ad to fill the request. */
    public static final int NO_FILL = 3;
    public static final String MESSAGE = "no ads here";

    private NoAds() {
    }

    /** Runs the failure callback on the main thread, after the load call has returned. */
    public static void report(Runnable failure) {
        Log.d("MobileAds", MESSAGE);
        new Handler(Looper.getMainLooper()).post(failure);
    }
}
