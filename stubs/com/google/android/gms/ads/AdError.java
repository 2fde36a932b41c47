// Stand-in for Google Mobile Ads (play-services-ads 19.x, not served at a version with these classes):
// an ad error with its message.
package com.google.android.gms.ads;

public class AdError {

    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
