// Stand-in for Google Mobile Ads (play-services-ads 19.x, not served at a version with these classes):
// an ad request. It carries nothing; no ad is ever fetched.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
