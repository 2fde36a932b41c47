/*
 * Routes a transitional screen to its next step according to the FULL_ADS_TYPE extra, which can be
 * app launch, exit or navigation. onCreate copies the intent extras into fields. When Utils.gb
 * returns false it routes at once through handleFullAdsType. Otherwise it hands AHandler a
 * listener whose ce finishes this screen and continues. For app launch, the next screen is
 * LoginActivity when IS_FROM_SIGNIN was set and DashboardActivity otherwise. launchActivity
 * forwards click_type and click_value when both are present.
 */
package com.lorvirel.sharefiles.enginelauncher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.adshandler.AHandler;
import app.listener.AppFullAdsCloseListner;
import app.serviceprovider.Utils;

import com.lorvirel.sharefiles.R;
import com.lorvirel.sharefiles.ui.activities.DashboardActivity;
import com.lorvirel.sharefiles.ui.activities.LoginActivity;

public class TransLaunchFullAdsActivity extends AppCompatActivity {

    /**
     * Stays null when the starting intent lacks the extra, and a null type makes handleFullAdsType
     * only finish.
     */
    public String fullAdsType = null;
    public AppMapperConstant appMapper;
    /**
     * This field and forceNavigation are filled only when the type matches ADSTYPE_NAVIGATION,
     * case-insensitively.
     */
    public String activityAfterFullAds = null;
    public boolean forceNavigation = false;
    public ProgressBar progressBar;
    public boolean fromSignIn;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.trans_full_ads_activity);
        appMapper = AppMapperConstant.getInstance();
        Intent intent = getIntent();
        if (intent != null) {
            fullAdsType = intent.getStringExtra(appMapper.FULL_ADS_TYPE);
            // Defaults to false, so a missing extra sends the app-launch path to
            // DashboardActivity.
            fromSignIn = intent.getBooleanExtra(AppMapperConstant.getInstance().IS_FROM_SIGNIN, false);
            if (fullAdsType != null) {
                if (fullAdsType.equalsIgnoreCase(appMapper.ADSTYPE_NAVIGATION)) {
                    activityAfterFullAds = intent.getStringExtra(appMapper.ACTIVITY_AFTER_FULLADS);
                    forceNavigation = intent.getBooleanExtra(appMapper.IS_FORCE, false);
                }
            }
        }
        progressBar = findViewById(R.id.progress_bar);
        // When gb returns false, AHandler is skipped and routing happens immediately; the return
        // keeps the listener branches below from also running.
        if (!Utils.gb(this)) {
            handleFullAdsType();
            return;
        }
        // Only app launch and exit register a listener here, so a navigation or null type leaves
        // this screen open until back is pressed.
        if (fullAdsType != null && fullAdsType.equalsIgnoreCase(appMapper.ADSTYEPE_APP_LAUNCH)) {
            AHandler.getInstance().b((Context) this, new AppFullAdsCloseListner() {

        @Override
        public void ce() {
            TransLaunchFullAdsActivity.this.finish();
            Log.d("AHandler", "TransLaunchFullAdsActivity onClosedFullAds adclosed >>>>>> 00223");
            if (fromSignIn) {
                launchActivity(LoginActivity.class);
            } else {
                launchActivity(DashboardActivity.class);
            }
        }
    });
        } else if (fullAdsType != null && fullAdsType.equalsIgnoreCase(appMapper.ADSTYPE_EXIT)) {
            AHandler.getInstance().a((Context) this, new AppFullAdsCloseListner() {

                @Override
                public void ce() {
                    Log.d("AHandler", "TransLaunchFullAdsActivity onClosedFullAds adclosed on exit >>>>>> 00223..");
                    TransLaunchFullAdsActivity.this.finish();
                    // The exit branch passes this activity to AHandler.F after finishing, matching
                    // the immediate exit route in handleFullAdsType.
                    AHandler.getInstance().F(TransLaunchFullAdsActivity.this);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("TransLaunchFullAdsActivityOn Destroy called");
    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so leaving the screen always goes through the same routing as
        // the immediate path.
        handleFullAdsType();
    }

    // Handle navigation properly with full ads and all
    public final void handleFullAdsType() {
        System.out.println("TransLaunchFullAdsActivity.isNetworkConnected.." + fullAdsType + "  ");
        Log.d("TransLaunchivity", "Hello isNetworkDisConnectedClass  " + fullAdsType);
        // A null or navigation type launches nothing and falls through to the finish at the end.
        if (fullAdsType == null) {

        } else if (fullAdsType.equalsIgnoreCase(appMapper.ADSTYEPE_APP_LAUNCH)) {
            if (fromSignIn) {
                launchActivity(LoginActivity.class);
            } else {
                launchActivity(DashboardActivity.class);
            }
            finish();
            return;
        } else if (fullAdsType.equalsIgnoreCase(appMapper.ADSTYPE_EXIT)) {
            AHandler.getInstance().F(this);
            finish();
            return;
        } else if (fullAdsType.equalsIgnoreCase(appMapper.ADSTYPE_NAVIGATION)) {

        }
        finish();
    }

    public final void launchActivity(Class<?> activityClass) {
        // Launching only happens when this screen's own intent is non-null, because the click
        // extras are read from it.
        Intent intent = getIntent();
        if (intent != null) {
            String clickType = intent.getStringExtra("click_type");
            String clickValue = intent.getStringExtra("click_value");
            try {
                // Both extras must be present: with click_type set but click_value missing, a
                // plain intent without either extra is started.
                if (clickType != null && clickValue != null) {
                    launchWithClick(activityClass, clickType, clickValue);
                } else {
                    Intent newIntent = new Intent(this, activityClass);
                    startActivity(newIntent);
                }

            } catch (Exception e) {
                // If starting fails with any exception, it retries once, tagged as app launch,
                // without the click extras.
                startActivity(new Intent(this, activityClass).putExtra(appMapper.FULL_ADS_TYPE, appMapper.ADSTYEPE_APP_LAUNCH));
            }

        }
    }

    public final void launchWithClick(Class<?> activityClass, String clickType, String clickValue) {
        // The target receives the click pair plus FULL_ADS_TYPE set to app launch.
        startActivity(new Intent(this, activityClass).putExtra("click_type",
                clickType).putExtra("click_value",
                clickValue).putExtra(appMapper.FULL_ADS_TYPE,
                appMapper.ADSTYEPE_APP_LAUNCH));

    }
}
