/*
 * Base activity holding a shared dialog and permission request helpers; the static getDialog
 * accessor lets listeners such as the back-key listener reach whichever dialog the activity
 * currently shows.
 */
package com.lorvirel.sharefiles.activities;

import android.Manifest;
import android.app.Dialog;
import android.os.Bundle;
import android.os.PersistableBundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

public abstract class BaseActivity extends AppCompatActivity {

    public Dialog dialog;
    /**
     * Location, Wi-Fi, network and internet permissions kept together so a caller can request them
     * as one group.
     */
    public final String[] permissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET};
    public boolean cancelled = false;

    public static Dialog getDialog(BaseActivity activity) {
        return activity.dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    /**
     * Each request helper asks for one permission under its own request code (199, 200, 202),
     * which the permission result callback reports back so each answer can be matched to its
     * request.
     */
    public void requestStoragePermission() {
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, 199);
    }

    public void requestAccountsPermission() {
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.GET_ACCOUNTS
        }, 200);
    }

    public void requestCameraPermission() {
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.CAMERA
        }, 202);
    }
}
