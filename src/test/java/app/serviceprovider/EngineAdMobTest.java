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

/** J30: with no ad to be had, every AdMob wrapper ends in its listener's failure path. */
@RunWith(RobolectricTestRunner.class)
public class EngineAdMobTest {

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
        shadowOf(Looper.getMainLooper()).idle();
        List<String> seen = new ArrayList<>(events);
        events.clear();
        return seen;
    }

    @Test
    public void bannerAndAppOpenFailuresReachTheirListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        AdMobAdaptive.getInstance(activity).loadBanner(activity, "", bannerListener);
        assertEquals(Arrays.asList("ADS_ADMOB:Banner Id null"), drain());
        AdMobAdaptive.getInstance(activity).loadBanner(activity, "banner-unit", bannerListener);
        assertEquals(Arrays.asList("ADS_ADMOB:3"), drain());

        AdMobOpenAds openAds = AdMobOpenAds.getInstance(activity);
        // nothing cached: fails at once, then loads silently
        openAds.showAdIfAvailable(activity, " open-unit ", fullListener);
        assertEquals(Arrays.asList("FULL_OPEN_ADS_ADMOB:false"), drain());
        openAds.loadAd(activity, "open-unit", fullListener, true);
        assertEquals(Arrays.asList("FULL_OPEN_ADS_ADMOB:no ads here"), drain());
        assertEquals(false, openAds.isAdAvailable());
    }

    @Test
    public void rewardedFailuresReachTheirListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        AdMobRewardedAds rewarded = AdMobRewardedAds.getInstance(activity);
        rewarded.showAd(activity, "rewarded-unit", fullListener);
        assertEquals(Arrays.asList("ADS_REWARDED_ADMOB:Rewarded Video object null", "ADS_REWARDED_ADMOB:3"), drain());
        rewarded.showAd(activity, "rewarded-unit", fullListener);
        assertEquals(Arrays.asList("ADS_REWARDED_ADMOB:false", "ADS_REWARDED_ADMOB:3"), drain());

        AdMobRewardedVideo video = AdMobRewardedVideo.getInstance(activity);
        video.loadAd(activity, "video-unit", fullListener);
        assertEquals(Arrays.asList("ADS_REWARDED_ADMOB:3"), drain());
        video.loadAd(activity, null, fullListener);
        assertEquals(Arrays.asList("ADS_REWARDED_ADMOB:Rewarded Video Id null"), drain());
    }
}
