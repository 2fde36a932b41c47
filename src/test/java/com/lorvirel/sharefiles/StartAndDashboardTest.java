/*
 * Follows the app's start from LaunchActivity through the launch ad screen to DashboardActivity,
 * building each step from the Intent the previous screen started. It also checks what the
 * dashboard shows from saved preferences and transfer history. The first test leaves the profile
 * unset, so the dashboard opens profile setup; the second marks it as set up, so no further screen
 * starts.
 */
package com.lorvirel.sharefiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evdadex.share.util.Utils;
import com.lorvirel.sharefiles.enginelauncher.AppMapperConstant;
import com.lorvirel.sharefiles.enginelauncher.LaunchActivity;
import com.lorvirel.sharefiles.enginelauncher.TransLaunchFullAdsActivity;
import com.lorvirel.sharefiles.preference.AppPreference;
import com.lorvirel.sharefiles.ui.activities.DashboardActivity;
import com.lorvirel.sharefiles.ui.activities.ProfileActivityNew;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Start and dashboard. */
@RunWith(RobolectricTestRunner.class)
public class StartAndDashboardTest {

    @Test
    public void launcherOpensDashboardThroughTheAppLaunchAdScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SendAnywhereApplication);
        assertTrue(SendAnywhereApplication.Companion.getWidth() > 0);
        // The profile is not set up, so the dashboard is expected to open ProfileActivityNew.
        AppPreference.getInstance(RuntimeEnvironment.getApplication()).setProfileSetup(false);

        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent toAds = shadowOf(launcher).getNextStartedActivity();
        assertEquals(TransLaunchFullAdsActivity.class.getName(), toAds.getComponent().getClassName());
        AppMapperConstant mapper = AppMapperConstant.getInstance();
        // The ad screen learns which ad type to show from the FULL_ADS_TYPE extra.
        assertEquals(mapper.ADSTYEPE_APP_LAUNCH, toAds.getStringExtra(mapper.FULL_ADS_TYPE));

        TransLaunchFullAdsActivity ads = Robolectric.buildActivity(TransLaunchFullAdsActivity.class, toAds).setup().get();
        // The ad screen finishes itself during setup and hands on to the dashboard.
        assertTrue(ads.isFinishing());
        Intent toDashboard = shadowOf(ads).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), toDashboard.getComponent().getClassName());

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, toDashboard).setup().get();
        assertFalse(dashboard.isFinishing());
        // first start: the profile setup opens over the dashboard
        assertEquals(ProfileActivityNew.class.getName(),
                shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dashboardShowsProfileNameAndTransferTotalsFromHistory() {
        // Runs AsyncTask work at once on the calling thread, so any such work started here or by
        // the dashboard is done by the time of the idles below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context context = RuntimeEnvironment.getApplication();
        AppPreference.getInstance(context).setUserName("Alice");
        AppPreference.getInstance(context).setProfileSetup(true);
        // the nearby module records sizes in hundredths of a byte
        Utils.saveTransferHistory(context, true, "Bob", "t1", 2048 * 100, Arrays.asList("/sdcard/a.jpg"));
        // Worked: 2048 * 100 hundredths is 2048 bytes, shown as 2.00 Kb under Send for the entry
        // flagged true. 3 * 1024 * 1024 * 100 hundredths is 3 MB, shown under Receive for the
        // entry flagged false.
        Utils.saveTransferHistory(context, false, "Bob", "t2", 3 * 1024 * 1024 * 100L, Arrays.asList("/sdcard/b.mp4"));
        shadowOf(Looper.getMainLooper()).idle();

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Alice", ((TextView) dashboard.findViewById(R.id.user_name)).getText().toString());
        assertEquals("Send 2.00 Kb | Receive 3.00 MB",
                ((TextView) dashboard.findViewById(R.id.tv_send_receive_size)).getText().toString());
        // With the profile set up, nothing is started over the dashboard.
        assertEquals(null, shadowOf(dashboard).getNextStartedActivity());
    }
}
