/*
 * Shared base for the app's screens: permission checks and prompts, one reusable progress dialog,
 * standard alert dialogs, toasts, Base64 bitmap conversion and ad display. The progress dialog
 * lives in a single field, so showProgressDialog replaces any earlier one and
 * dismissProgressDialog closes whichever is current. showPermissionDialog maps a type code to one
 * of the request methods, and each of those uses its own request code (199, 200, 202) that a
 * permission result handler can match. Ads go through the AHandler singleton, and onDestroy asks
 * it to destroy ads before the activity is torn down.
 */
package com.lorvirel.sharefiles.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.adshandler.AHandler;
import app.server.v2.Slave;

import com.lorvirel.sharefiles.R;

import java.io.ByteArrayOutputStream;

public abstract class BaseActivity extends AppCompatActivity {
    public static boolean initialized = false;
    /**
     * One handler shared by every subclass, fetched once when the class is initialized.
     */
    public static AHandler adsHandler = AHandler.getInstance();
    public final String[] requiredPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.INTERNET
    };
    public boolean loading = false;
    /**
     * Null until the first showProgressDialog call; each later call builds a new dialog rather
     * than reusing this one.
     */
    public Dialog progressDialog;
    /**
     * Looked up on first use by setToolbarTitle and cached afterwards.
     */
    public TextView toolbarTitle;

    /**
     * Lets the back-key listener hand over whichever dialog is current at the moment of the key
     * press.
     */
    public static Dialog getProgressDialog(BaseActivity baseActivity) {
        return baseActivity.progressDialog;
    }

    /**
     * Inverse of encodeBitmapToBase64. Base64.decode throws IllegalArgumentException on malformed
     * input, and decodeByteArray returns null if the bytes are not a supported image.
     */
    public static Bitmap decodeBitmap(String encodedImage) {
        byte[] imageByteArray = Base64.decode(encodedImage, Base64.DEFAULT);

        Bitmap decodedByte = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);
        return decodedByte;
    }

    /**
     * The layout must contain R.id.txt_toolbar_title; otherwise the lookup yields null and setText
     * throws.
     */
    public void setToolbarTitle(String toolbarTitle) {
        if (this.toolbarTitle == null) {
            this.toolbarTitle = (TextView) findViewById(R.id.txt_toolbar_title);
        }
        this.toolbarTitle.setText(toolbarTitle);
    }

    /**
     * Request code 200 tells this request apart in the permission result callback.
     */
    public void requestAccountsPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS}, 200);
    }

    public void requestStoragePermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 199);
    }

    public void requestCameraPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 202);
    }

    /**
     * Type 1 asks for storage, 2 for accounts and 4 for camera, while any other type only closes
     * the dialog. Denying with type 1 also finishes the activity, so storage is treated as
     * required. Other types just dismiss.
     */
    public void showPermissionDialog(String message, final int type) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage(message)
                .setPositiveButton("Grant Now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        if (type == 1) {
                            requestStoragePermission();
                        } else if (type == 2) {
                            requestAccountsPermission();
                        } else if (type == 4) {
                            requestCameraPermission();
                        }

                    }
                })
                .setNegativeButton("Deny", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                        dialog.dismiss();
                        if (type == 1)
                            finish();
                    }
                });
        builder.show();
    }

    /**
     * With no listener there is no key handler, and because the dialog is not cancelable, Back
     * does nothing while it shows.
     */
    public void showProgressDialog() {
        showProgressDialog(null);
    }

    /**
     * Any exception from dismiss is ignored, so this can be called when no dialog exists or none
     * is showing.
     */
    public void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Closes the previous dialog first so that at most one stays on screen, then shows a fresh
     * non-cancelable one. When a listener is given, pressing Back calls it instead of closing the
     * dialog, so the listener must dismiss the dialog itself if it should close.
     */
    public void showProgressDialog(final DialogInterface.OnCancelListener cancelListener) {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {

        }
        try {
            progressDialog = new Dialog(this, R.style.TransDialog);
            progressDialog.setContentView(R.layout.view_progress_dialog);
            progressDialog.setCancelable(false);
            if (cancelListener != null) {
                progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                        // Only the key release counts, so one Back press fires the listener once
                        // rather than on both down and up.
                        if (keyEvent.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                            cancelListener.onCancel(getProgressDialog(BaseActivity.this));
                        }
                        // Returning true consumes every key, including the Back press down event,
                        // which keeps the dialog from handling them.
                        return true;
                    }
                });
            }
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean hasStoragePermission() {
        // Before API 23 permissions are granted at install time, so older devices report true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    public boolean hasCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return checkSelfPermission(Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    //This method will show dialog to logged-out user asking to login
    public void showLoginRequiredDialog(DialogInterface.OnClickListener listener) {


        // Both buttons share one listener, which tells them apart by the which argument
        // (BUTTON_POSITIVE or BUTTON_NEGATIVE).
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.login_required));
        builder.setMessage(getString(R.string.login_to_continue));
        builder.setPositiveButton(getString(android.R.string.ok), listener);
        builder.setNegativeButton(getString(R.string.action_cancel), listener);
        AlertDialog alert = builder.create();

        // Button colours are set once the dialog is shown, because getButton returns null before
        // that.
        alert.setOnShowListener(dialog -> {
            alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        });
        alert.show();


    }

    //This method will show dialog for no Internet connection.
    public void showNoInternetDialog(DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.no_internet_connection));
        builder.setMessage(getString(R.string.no_internet_message));
        // Not cancelable, so OK is the only way to close it. Tapping OK dismisses it even when the
        // listener is null.
        builder.setCancelable(false);
        builder.setPositiveButton(getString(android.R.string.ok), listener);
        AlertDialog alert = builder.create();

        alert.setOnShowListener(dialog -> alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.colorPrimary)));
        alert.show();

    }

    /**
     * @param message To show a toast
     */
    public void showToast(int message) {
        // getString throws Resources.NotFoundException for an unknown id, and an empty string
        // shows no toast.
        final String s = getResources().getString(message);
        if (!TextUtils.isEmpty(s))
            Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
    }

    /**
     * PNG is lossless, so the quality argument of 100 has no effect. Base64.DEFAULT wraps lines,
     * and decodeBitmap accepts that format.
     */
    public String encodeBitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        String encodedImage = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        Log.d("Image Log:", encodedImage);
        return encodedImage;
    }

    /**
     * Subclasses can override this to turn ads off; the base always allows them.
     */
    public boolean shouldShowAds() {
        return true;
    }

    /**
     * context must be an Activity, or the cast throws ClassCastException.
     */
    public void showAd(Context context) {
        AHandler.getInstance().showFullAds((Activity) context, false);
    }

    public void showInterstitialAd() {
        adsHandler.showFullAds(this, false);
    }

    /**
     * A Slave.slaveText209 value equal to "1", ignoring case, selects the alternate banner, and
     * any other value selects the default.
     */
    public View getBannerAdView() {
        if(!Slave.slaveText209.equalsIgnoreCase("1"))
            return AHandler.getInstance().getDefaultBanner(this);
        else
            return AHandler.getInstance().getAlternateBanner(this);

    }

    /**
     * Makes the same choice as getBannerAdView, but prints which branch was taken.
     */
    public View getBannerAdViewDebug() {
        System.out.println("BaseActivity.getBannerAds :: 001 " + Slave.slaveText209);

        if(Slave.slaveText209.equalsIgnoreCase("1"))
        {
            System.out.println("BaseActivity.getBannerAds :: 002 ");
            return AHandler.getInstance().getAlternateBanner(this);
        }
        else
        {
            System.out.println("BaseActivity.getBannerAds :: 003");
            return AHandler.getInstance().getDefaultBanner(this);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    public void onDestroy() {
        // Ads are destroyed before super.onDestroy so this happens while the activity is still
        // valid.
        if (adsHandler != null) {
            adsHandler.destroyAds();
        }
        super.onDestroy();
    }
}
