// Stand-in for Google Mobile Ads (play-services-ads 19.x, not served at a version with these classes):
// the error of a failed ad load.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(String message) {
        super(message);
    }
}
