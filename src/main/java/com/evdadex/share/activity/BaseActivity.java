/*
 * Base activity that gives subclasses shared helpers: permission requests, a location-settings
 * check, a single progress dialog, toasts, alert and confirm dialogs, hiding the keyboard and
 * adding fragments. The location flow is setLocationListener, then checkLocationPermissions, which
 * either requests the whole permission set with code 201 or goes straight to
 * requestLocationUpdates. That method checks the device's location settings through Google Play
 * services and reports to the listener, directly on success or through onActivityResult with code
 * 1001 after a resolution dialog. A denial shows a rationale dialog that can send the user to app
 * settings, and onRestart runs the check again when they come back.
 */
package com.evdadex.share.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.evdadex.R;
import com.evdadex.share.interfaces.DialogActionListner;
import com.evdadex.share.interfaces.OnLocationListener;
import com.evdadex.share.util.Prefs;

public abstract class BaseActivity extends AppCompatActivity {
  /**
   * At most one progress dialog is kept: showCancellableProgressDialog dismisses the one held here
   * before it builds a new one.
   */
  public Dialog progressDialog;
  public OnLocationListener locationListener;
  /**
   * Static, so every BaseActivity instance shares one flag: onStop sets it, and onCreate, finish,
   * onBackPressed and onRestart clear it.
   */
  public static boolean stopped = false;
  /**
   * Checked and requested as one set with code 201, and every entry must be granted, not only
   * location, before the location-settings check runs.
   */
  public final String permissions[] = new String[]{

          Manifest.permission.ACCESS_FINE_LOCATION,
          Manifest.permission.CHANGE_WIFI_STATE,
          Manifest.permission.ACCESS_WIFI_STATE,
          Manifest.permission.ACCESS_NETWORK_STATE,
          Manifest.permission.WRITE_EXTERNAL_STORAGE,
          Manifest.permission.READ_EXTERNAL_STORAGE,
          Manifest.permission.INTERNET

  };
  /**
   * Set once the rationale dialog has opened the app-details settings screen; onRestart clears it
   * and checks the permissions again.
   */
  public boolean returnedFromSettings = false;

  public boolean hasStoragePermission() {
    boolean isGranted = false;
    // Below API 23, permissions are granted at install time, so the method returns true there
    // without checking.
    if (Build.VERSION.SDK_INT >= 23) {
      if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
        isGranted = true;
      }
    } else {
      isGranted = true;
    }
    return isGranted;
  }

  /**
   * The rationale check uses only the permission passed in, but the retry asks for the whole set
   * again. If the system would no longer show its own prompt, the code opens this app's settings
   * page instead; "Not now" finishes the activity.
   */
  public final void showLocationRationale(final String permission) {

    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
    alertBuilder.setMessage("Application requires FINE Location permission to work properly").setPositiveButton(getResources().getString(R.string.enable), (dialog, i) -> {

      if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {

        ActivityCompat.requestPermissions(this, permissions, 201);
      } else {
        try {
          Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
          intent.setData(Uri.fromParts("package", getPackageName(), null));
          startActivity(intent);
          // Set only after startActivity succeeds, so a failed launch does not make onRestart
          // check the permissions again.
          returnedFromSettings = true;
        } catch (Exception e) {
          e.printStackTrace();
          dialog.cancel();
        }
      }
    }).setNegativeButton(getResources().getString(R.string.not_now), (dialog, i) -> {
      dialog.cancel();
      closeActivity();
    });

    AlertDialog alert = alertBuilder.create();
    alert.show();

  }

  /**
   * No cancel listener is passed, so the back key cannot close this dialog.
   */
  public void showProgressDialog() {
    showCancellableProgressDialog(null);
  }

  /**
   * Codes 199, 200 and 202 fall through onRequestPermissionsResult here without action, because it
   * acts only on 201 and 101.
   */
  public void requestStoragePermission() {
    ActivityCompat.requestPermissions(BaseActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 199);
  }

  public void requestAccountsPermission() {
    ActivityCompat.requestPermissions(BaseActivity.this, new String[]{Manifest.permission.GET_ACCOUNTS}, 200);
  }

  public void requestCameraPermission() {
    ActivityCompat.requestPermissions(BaseActivity.this, new String[]{Manifest.permission.CAMERA}, 202);
  }

  public void setLocationListener(OnLocationListener locationListener) {
    // Stored before the check starts, because the success and failure callbacks read this field
    // later, after the check returns.
    this.locationListener = locationListener;
    checkLocationPermissions();
  }

  public final void checkLocationPermissions() {

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

      boolean allPermissionGranted = true;
      // Stops at the first permission that is missing, and then asks for the whole array again,
      // not only the missing one.
      for (String permission : permissions) {

        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
          allPermissionGranted = false;
          break;
        }
      }

      if (!allPermissionGranted) {
        ActivityCompat.requestPermissions(this, permissions, 201);
      } else {
        requestLocationUpdates();
      }
    } else {
      requestLocationUpdates();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // An empty grantResults, as when the request is interrupted, is ignored.
    if (201 == requestCode && grantResults.length > 0) {

      boolean allPermissionGranted = true;
      // The loop uses the callback's own permissions array, which hides the field of the same
      // name.
      for (int i = 0; i < permissions.length; i++) {
        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
          allPermissionGranted = false;
          break;
        }
      }

      // If permissions are granted request the Location Updates
      if (allPermissionGranted) {

        requestLocationUpdates();
      } else {

        // Returning here means a denied 201 request never reaches the 101 block below.
        showLocationRationale(Manifest.permission.ACCESS_FINE_LOCATION);
        return;
      }
    }

    if (requestCode == 101) {
      boolean coarselocation = false;
      boolean backgroundlocation = false;
      // A grant result below zero means denied. A denied coarse permission breaks the loop, so
      // later entries are not examined. A granted background permission sets both flags. For
      // example, coarse granted and background denied leaves coarselocation true and
      // backgroundlocation false, so the foreground toast is shown.
      for (int i = 0; i < permissions.length; i++) {
        if (permissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_COARSE_LOCATION)) {
          if (grantResults[i] < 0) {
            Toast.makeText(getApplicationContext(), "Location Permission denied", Toast.LENGTH_SHORT).show();
            break;
          } else {
            Toast.makeText(getApplicationContext(), "Foreground location permission allowed", Toast.LENGTH_SHORT).show();
            coarselocation = true;
          }
        } else if (permissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
          if (grantResults[i] >= 0) {
            Toast.makeText(getApplicationContext(), "Background location location permission allowed", Toast.LENGTH_SHORT).show();
            coarselocation = true;
            backgroundlocation = true;
          } else {
            Toast.makeText(getApplicationContext(), "Background location location permission denied", Toast.LENGTH_SHORT).show();
          }
        }
      }

      if (coarselocation) {
        if (backgroundlocation)
          showBackgroundUpdatesStarted();
        else
          showForegroundUpdatesStarted();
      }
    }

  }

  public final void showForegroundUpdatesStarted() {
    Toast.makeText(getApplicationContext(), "Start foreground location updates", Toast.LENGTH_SHORT).show();
  }

  public final void showBackgroundUpdatesStarted() {
    Toast.makeText(getApplicationContext(), "Start Foreground and Background Location Updates", Toast.LENGTH_SHORT).show();
  }

  /**
   * The request, with a 10000 ms interval, a 5000 ms fastest interval and high accuracy, feeds
   * only the settings check: this method subscribes to no location updates and only tells the
   * listener that settings are ready.
   */
  public final void requestLocationUpdates() {

    LocationRequest locationRequest = new LocationRequest();
    locationRequest.setInterval(10000);
    locationRequest.setFastestInterval(5000);
    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest);
    builder.setAlwaysShow(false);
    Task<LocationSettingsResponse> result = LocationServices.getSettingsClient(this)
            .checkLocationSettings(builder.build());

    // Listeners bound to an activity are removed when it stops, so a check that finishes after
    // onStop reaches neither callback.
    result.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {

      @Override
      public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
        // All location settings are satisfied. The client can initialize
        // location requests here.

        if (getLocationListener(BaseActivity.this) != null)
          getLocationListener(BaseActivity.this).onLocationSettingsReady();
      }
    });

    result.addOnFailureListener(this, new OnFailureListener() {
      @Override
      public void onFailure(@NonNull Exception e) {
        // A failure that is not resolvable is dropped, and the listener is not told about it.
        if (e instanceof ResolvableApiException) {
          // Location settings are not satisfied, but this can be fixed
          // by showing the user a dialog.
          try {
            // Show the dialog by calling startResolutionForResult(),
            // and check the result in onActivityResult().
            ResolvableApiException resolvable = (ResolvableApiException) e;
            // The user's choice comes back through onActivityResult with request code 1001.
            resolvable.startResolutionForResult(BaseActivity.this, 1001);
          } catch (IntentSender.SendIntentException e1) {
            // Ignore the error.
          }
        }

      }
    });
  }

  /**
   * Static accessor so the anonymous listener classes can read the field through the outer
   * instance.
   */
  public static OnLocationListener getLocationListener(BaseActivity baseActivity) {
    return baseActivity.locationListener;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 1001) {
      // Result codes other than OK and CANCELED are ignored.
      switch (resultCode) {
        case Activity.RESULT_OK:
          if (locationListener != null)
            locationListener.onLocationSettingsReady();

          break;
        case Activity.RESULT_CANCELED:
          if (locationListener != null)
            locationListener.onLocationSettingsDeclined();

          break;
      }
    }
  }

  public void dismissProgressDialog() {
    // Exceptions are swallowed, so a dismiss that fails, for example after the window is gone,
    // does not crash the caller.
    try {
      if (progressDialog != null && progressDialog.isShowing())
        progressDialog.dismiss();
    } catch (Exception ex) {

    }
  }

  public void showCancellableProgressDialog(final DialogInterface.OnCancelListener cancelListener) {
    try {
      // Dismisses the previous dialog first so two progress overlays never stack, then replaces
      // the reference.
      if (progressDialog != null) {
        progressDialog.dismiss();
      }
    } catch (Exception ex) {

    }

    try {
      progressDialog = new Dialog(BaseActivity.this, R.style.TransDialog);
      progressDialog.setContentView(R.layout.view_progress_dialog);
      // Not cancelable, so back and outside touches never close it by themselves. Even with a
      // listener, the back key only calls onCancel, and the listener must dismiss the dialog
      // itself.
      progressDialog.setCancelable(false);

      if (cancelListener != null) {
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
          @Override
          public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

            // Acts on the key release only, so one back press calls onCancel once.
            if (event.getAction() == KeyEvent.ACTION_UP) {
              if (keyCode == KeyEvent.KEYCODE_BACK) {
                cancelListener.onCancel(getProgressDialog(BaseActivity.this));
              }
            }

            // Returns true for every key, so the dialog consumes all key events, including the
            // press part of back.
            return true;
          }
        });
      }

      progressDialog.show();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public static Dialog getProgressDialog(BaseActivity baseActivity) {
    return baseActivity.progressDialog;
  }

  public void showToastResource(int messageResId) {
    // An empty string resource shows nothing.
    String message = getResources().getString(messageResId);
    if (!TextUtils.isEmpty(message)) {
      Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
  }

  public void showToast(String message) {
    if (!TextUtils.isEmpty(message)) {
      Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
  }

  public void closeActivity() {
    finish();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    stopped = false;
  }

  @Override
  public void finish() {
    super.finish();
    stopped = false;
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    stopped = false;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onStop() {
    super.onStop();
    // Marks that the activity went to the background; onRestart reads and then clears the flag.
    stopped = true;
  }

  @Override
  public void onRestart() {
    super.onRestart();

    if (stopped) {
      Prefs.getBooleanPref(this, "PREF_SHOW_PASSWORD", false);
    }

    stopped = false;

    // Cleared before the check runs, so later restarts do not repeat it unless settings are opened
    // again.
    if (returnedFromSettings) {
      returnedFromSettings = false;
      checkLocationPermissions();
    }
  }

  @Override
  public boolean isDestroyed() {
    return super.isDestroyed();
  }

  public void hideKeyboard() {
    // Only hide the keyboard when a view has focus
    View view = this.getCurrentFocus();
    if (view != null) {
      // The window token of the focused view identifies which window's keyboard to close.
      InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
  }

  public void showAlertDialog(int messageId, int okTextId, DialogActionListner dialogActionListner) {
    // Resolves both string ids, then delegates to showMessageDialog.
    showMessageDialog(getResources().getString(messageId), getResources().getString(okTextId),
            dialogActionListner);
  }

  public void showConfirmDialog(int messageId, int okTextId, int cancelTextId, DialogActionListner dialogActionListner) {
    showConfirmMessageDialog(getResources().getString(messageId), getResources().getString(okTextId),
            getResources().getString(cancelTextId), dialogActionListner);
  }

  /**
   * Back cancels the dialog and calls onCancel, outside touches do nothing, and the button
   * dismisses it and calls onAccept. If show throws, the message falls back to a toast, and the
   * unshown dialog is still returned.
   */
  public android.app.AlertDialog showMessageDialog(final String message, final String okText, final DialogActionListner listener) {
    Log.d("ReceiverShareActivity", "Test onFileTransferCanceled1111...."+message+"  "+okText);
    android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);
    alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
    // Concatenation turns a null message into the text "null" instead of failing.
    alertDialogBuilder.setMessage("" + message);
    alertDialogBuilder.setCancelable(true);
    alertDialogBuilder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) {
        if (dialog != null)
          dialog.dismiss();
        if (listener != null) {
          listener.onAccept();
        }
      }
    });
    alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialogInterface) {
        if (listener != null) {
          listener.onCancel();
        }
      }
    });
    android.app.AlertDialog alertDialog = alertDialogBuilder.create();
    try {
      alertDialog.setCanceledOnTouchOutside(false);
      alertDialog.show();
    } catch (Exception ex) {
      ex.printStackTrace();

      showToast(message);
    }
    return alertDialog;
  }

  /**
   * Like showMessageDialog, but with a negative button. The negative button and a back-key cancel
   * both call onCancel, and dismiss does not also call the cancel listener, so each path calls
   * onCancel once. The dialog is skipped while the activity is finishing, and there is no toast
   * fallback.
   */
  public void showConfirmMessageDialog(final String message, final String okText, final String cancelText, final DialogActionListner listener) {
    android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);
    alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
    alertDialogBuilder.setMessage("" + message);
    alertDialogBuilder.setCancelable(true);
    alertDialogBuilder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) {
        if (dialog != null)
          dialog.dismiss();
        if (listener != null) {
          listener.onAccept();
        }
      }
    });
    alertDialogBuilder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) {
        if (dialog != null)
          dialog.dismiss();
        if (listener != null) {
          listener.onCancel();
        }
      }
    });
    alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialogInterface) {
        if (listener != null) {
          listener.onCancel();
        }
      }
    });
    android.app.AlertDialog alertDialog = alertDialogBuilder.create();
    try {
      alertDialog.setCanceledOnTouchOutside(false);
      if (!isFinishing()) {
        alertDialog.show();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public void replaceFragment(@NonNull final Fragment fragment,
                              final boolean back,
                              final @IdRes int containerId) {

    // Posted through a Handler on the calling thread's looper, so the transaction runs after the
    // current message instead of during the caller's own code.
    new Handler().post(() -> {
      FragmentManager fragmentManager = getSupportFragmentManager();

      FragmentTransaction transaction = fragmentManager.beginTransaction();
      if (back) {
        // The back-stack name is the class's toString, for example "class" followed by the fully
        // qualified fragment name.
        transaction.addToBackStack(fragment.getClass().toString());
      }
      // add, not replace, so earlier fragments stay in the container under the new one.
      transaction.add(containerId, fragment);
      // Allows committing after state has been saved, instead of throwing; the change can then be
      // lost if the activity is restored.
      transaction.commitAllowingStateLoss();
    });

  }

}
