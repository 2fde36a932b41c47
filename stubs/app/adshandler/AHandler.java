// Stand-in for the engine library's app.adshandler.AHandler (the ad orchestrator is not in the tree):
// shows no real ad. Banner and native slots get a small grey "Ad" placeholder, full-screen ads are
// skipped and their close listeners are called at once, so the app goes on as after a closed ad.
package app.adshandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.listener.AppFullAdsCloseListner;

public class AHandler {

    private static AHandler instance;

    public static synchronized AHandler getInstance() {
        if (instance == null) {
            instance = new AHandler();
        }
        return instance;
    }

    /** A placeholder where an ad would be: "Ad" in dark grey on light grey, heightDp high. */
    private View placeholder(Activity activity, int heightDp) {
        TextView view = new TextView(activity);
        view.setText("Ad");
        view.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        view.setBackgroundColor(Color.rgb(0xDD, 0xDD, 0xDD));
        view.setGravity(Gravity.CENTER);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp,
                activity.getResources().getDisplayMetrics());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return view;
    }

    public View getBannerView(Activity activity) {
        return placeholder(activity, 50);
    }

    public View getDefaultBanner(Activity activity) {
        return placeholder(activity, 50);
    }

    public View getAlternateBanner(Activity activity) {
        return placeholder(activity, 50);
    }

    public View getNativeAdView(Activity activity) {
        return placeholder(activity, 120);
    }

    /** Native ad for list and player screens. */
    public View z(Activity activity) {
        return placeholder(activity, 120);
    }

    /** Full ad on app launch: none is shown, so it is "closed" at once. */
    public void b(Context context, AppFullAdsCloseListner listener) {
        listener.ce();
    }

    /** Full ad on exit: none is shown, so it is "closed" at once. */
    public void a(Context context, AppFullAdsCloseListner listener) {
        listener.ce();
    }

    /** Ends the app after the exit step. */
    public void F(Activity activity) {
        activity.finishAffinity();
    }

    public void showFullAds(Activity activity, boolean force) {
        // No full-screen ad to show.
    }

    /** Opens the full-ads screen cls with the ad type extra (type -> value). */
    public void launchFullAds(Activity activity, Class<?> cls, String type, String value) {
        activity.startActivity(new Intent(activity, cls).putExtra(type, value));
    }

    public void handleBackPress(Activity activity) {
        // No exit prompt or ad on back.
    }

    public void showAboutUs(Activity activity) {
        PackageManager packageManager = activity.getPackageManager();
        CharSequence label = activity.getApplicationInfo().loadLabel(packageManager);
        String version = "";
        try {
            version = packageManager.getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        new AlertDialog.Builder(activity)
                .setTitle(label)
                .setMessage("Version " + version)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void handleNoUpdate(Activity activity) {
        // No update prompt: the app simply goes on.
        Log.d("AHandler", "handleNoUpdate: no update prompt");
    }

    public void onActivityDestroy() {
        // No ad views to release.
    }

    public void destroyAds() {
        // No ad views to release.
    }

    public void FJ() {
        // No ad views to release.
    }
}
