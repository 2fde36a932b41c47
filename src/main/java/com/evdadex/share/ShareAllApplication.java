/*
 * Initializes the Audience Network SDK when the application is created, then stores itself in the
 * static sInstance and saves the screen's pixel width and height in static fields. The size is
 * read once, at creation, and is not refreshed later.
 */
package com.evdadex.share;

import android.os.StrictMode;
import android.util.DisplayMetrics;

import app.EngineAppApplication;

import com.facebook.ads.AudienceNetworkAds;
import com.evdadex.share.util.AppPreferences;

public class ShareAllApplication extends EngineAppApplication {
  public static ShareAllApplication sInstance;

  public AppPreferences appPreferences = null;

  public static int width;
  public static int height;

  @Override
  public void onCreate() {
    super.onCreate();
    AudienceNetworkAds.initialize(this);
    sInstance = this;
    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
    height = displayMetrics.heightPixels;
    width = displayMetrics.widthPixels;
    // Replaces any current VM policy with one that has no checks enabled.
    StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
  }
}
