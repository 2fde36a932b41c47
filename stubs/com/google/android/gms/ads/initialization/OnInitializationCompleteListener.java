// Stand-in for Google Mobile Ads (play-services-ads 19.x, not served at a version with these classes):
// told when start-up is complete.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
