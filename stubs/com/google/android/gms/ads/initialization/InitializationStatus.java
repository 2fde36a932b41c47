// Stand-in for Google Mobile Ads (play-services-ads 19.x, not served at a version with these classes):
// the state handed over when start-up is complete (no ad networks here).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
