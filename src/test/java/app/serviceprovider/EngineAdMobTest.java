/*
 * Calls the AdMob wrappers with missing unit ids or with no loaded ad, and records what their
 * listeners receive. Both listeners append to the one events list, failures as "TYPE:message".
 * drain runs the main looper so posted callbacks arrive, then returns the events and clears them,
 * so each assertion sees only what the call before it produced.
 */
package app.serviceprovider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import app.enginev4.AdsEnum;
import app.listener.AppAdsListener;
import app.listener.AppFullAdsListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The AdMob wrappers' own checks end in their listener's failure path. */
@RunWith(RobolectricTestRunner.class)
public class EngineAdMobTest {

    /**
     * Shared by both listeners, in arrival order.
     */
    private final List<String> events = new ArrayList<>();

    private final AppAdsListener bannerListener = new AppAdsListener() {
        @Override
        public void onAdLoaded(View view) {
            events.add("loaded");
        }

        @Override
        public void onAdFailed(AdsEnum type, String message) {
            events.add(type + ":" + message);
        }
    };

    private final AppFullAdsListener fullListener = new AppFullAdsListener() {
        @Override
        public void onFullAdLoaded() {
            events.add("loaded");
        }

        @Override
        public void onFullAdFailed(AdsEnum type, String message) {
            events.add(type + ":" + message);
        }

        @Override
        public void onFullAdClosed() {
            events.add("closed");
        }
    };

    private List<String> drain() {
        // Callbacks posted to the main looper are only delivered once it runs.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> seen = new ArrayList<>(events);
        events.clear();
        return seen;
    }

    @Test
    public void bannerAndAppOpenChecksReachTheirListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // An empty banner id is expected to fail as "Banner Id null", with no load.
        AdMobAdaptive.getInstance(activity).loadBanner(activity, "", bannerListener);
        assertEquals(Arrays.asList("ADS_ADMOB:Banner Id null"), drain());

        // nothing cached: fails at once (then loads silently)
        AdMobOpenAds.getInstance(activity).showAdIfAvailable(activity, " open-unit ", fullListener);
        // The "false" message is the only event expected at this point.
        assertEquals(Arrays.asList("FULL_OPEN_ADS_ADMOB:false"), drain());
    }

    @Test
    public void rewardedChecksReachTheirListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // no ad object yet: reported at once, while the load it starts goes on
        AdMobRewardedAds.getInstance(activity).showAd(activity, "rewarded-unit", fullListener);
        // Only the first event is checked, because the load that showAd starts may add more later.
        assertEquals("ADS_REWARDED_ADMOB:Rewarded Video object null", drain().get(0));

        // A null rewarded-video id fails with its own message and nothing else.
        AdMobRewardedVideo.getInstance(activity).loadAd(activity, null, fullListener);
        assertEquals(Arrays.asList("ADS_REWARDED_ADMOB:Rewarded Video Id null"), drain());
    }
}
