package com.lorvirel.sharefiles.enginelauncher;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher (MAIN/LAUNCHER): hands over to TransLaunchFullAdsActivity with the app-launch
 * full-ads type, as the ad engine's own launch screen does, and closes.
 */
public class LaunchActivity extends AppCompatActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppMapperConstant appMapper = AppMapperConstant.getInstance();
        startActivity(new Intent(this, TransLaunchFullAdsActivity.class)
                .putExtra(appMapper.FULL_ADS_TYPE, appMapper.ADSTYEPE_APP_LAUNCH));
        finish();
    }
}
