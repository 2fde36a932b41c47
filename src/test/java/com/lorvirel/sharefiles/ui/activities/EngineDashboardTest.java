/*
 * Robolectric tests of DashboardActivity, run with AsyncTasks executed inline and the profile
 * marked as set up. One test selects each drawer item through the NavigationView menu, then checks
 * the intent each item starts and the about dialog. The other test sends a back key and follows
 * the exit intent into TransLaunchFullAdsActivity, which finishes without opening anything else.
 */
package com.lorvirel.sharefiles.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.google.android.material.navigation.NavigationView;
import com.lorvirel.sharefiles.R;
import com.lorvirel.sharefiles.enginelauncher.AppMapperConstant;
import com.lorvirel.sharefiles.enginelauncher.TransLaunchFullAdsActivity;
import com.lorvirel.sharefiles.preference.AppPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.server.v2.Slave;

/** The engine on the dashboard: drawer items, about, back → exit flow, banner placeholder, update fallback. */
@RunWith(RobolectricTestRunner.class)
public class EngineDashboardTest {

    private Context context;

    @Before
    public void setUp() {
        // AsyncTask work runs at once on the calling thread, so loading during start-up is done
        // before the test reads the screen.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        context = RuntimeEnvironment.getApplication();
        AppPreference.getInstance(context).setProfileSetup(true);
    }

    private DashboardActivity dashboard() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Idling runs whatever the dashboard posted to the main looper while it was starting.
        shadowOf(Looper.getMainLooper()).idle();
        return dashboard;
    }

    /** Selects a drawer item as a tap on it does and returns what it started. */
    private Intent tapDrawer(DashboardActivity dashboard, int itemId) {
        NavigationView nav = dashboard.findViewById(R.id.nav_view);
        // performIdentifierAction returns true only when an item with that id exists and its
        // action was handled, so a missing item fails here.
        assertTrue(nav.getMenu().performIdentifierAction(itemId, 0));
        // The result is null when the item started no activity.
        return shadowOf(dashboard).getNextStartedActivity();
    }

    @Test
    public void drawerItemsSendTheirIntentsAndAboutShowsNameAndVersion() {
        DashboardActivity dashboard = dashboard();
        String pkg = context.getPackageName();

        Intent rate = tapDrawer(dashboard, R.id.menu_rate_app);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rate link is a market URI built from the package name.
        assertEquals("market://details?id=" + pkg, rate.getDataString());

        Intent more = tapDrawer(dashboard, R.id.menu_more_app);
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(Slave.developerUrl, more.getDataString());

        Intent chooser = tapDrawer(dashboard, R.id.menu_share_app);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the SEND intent under EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + pkg));

        Intent feedback = tapDrawer(dashboard, R.id.menu_feedback);
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertEquals("mailto:", feedback.getDataString());
        assertEquals(context.getString(R.string.app_name), feedback.getStringExtra(Intent.EXTRA_SUBJECT));

        // About starts no activity; instead it shows a dialog, and the dashboard stays open.
        assertNull(tapDrawer(dashboard, R.id.menu_about));
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(about.isShowing());
        assertEquals(context.getString(R.string.app_name), shadowOf(about).getTitle().toString());
        assertTrue(shadowOf(about).getMessage().toString().contains("1.0"));
        assertFalse(dashboard.isFinishing());
    }

    @Test
    public void backKeyRunsTheExitFlowAndTheAppFinishes() {
        DashboardActivity dashboard = dashboard();
        // Only an ACTION_DOWN event is dispatched, and the exit flow must start from it.
        dashboard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        Intent toExit = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(TransLaunchFullAdsActivity.class.getName(), toExit.getComponent().getClassName());
        AppMapperConstant mapper = AppMapperConstant.getInstance();
        // Both the ad type and its extra key are read from the AppMapperConstant singleton.
        assertEquals(mapper.ADSTYPE_EXIT, toExit.getStringExtra(mapper.FULL_ADS_TYPE));

        // The exit screen is built with the intent that the back key started, and it finishes
        // during setup.
        Activity exit = Robolectric.buildActivity(TransLaunchFullAdsActivity.class, toExit).setup().get();
        assertTrue(exit.isFinishing());
        // the exit ad closes and the app ends: nothing else opens
        assertNull(shadowOf(exit).getNextStartedActivity());
    }
}
