// Stand-in for the engine library's app.utils.EngineConstant: the ad request every AdMob wrapper uses.
package app.utils;

import com.google.android.gms.ads.AdRequest;

public class EngineConstant {

    public static AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }
}
