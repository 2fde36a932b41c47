// Stand-in for the engine library's app.rest.rest_utils.RestUtils: device and app values sent in the
// share API's requests, read from the device.
package app.rest.rest_utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import androidx.core.content.pm.PackageInfoCompat;

import java.util.Locale;

import app.EngineAppApplication;

public class RestUtils {

    /** Country code of the device's locale, e.g. "US". */
    public static String getCountry(Context context) {
        Locale locale = context != null
                ? context.getResources().getConfiguration().getLocales().get(0)
                : Locale.getDefault();
        return locale.getCountry();
    }

    /** Density bucket of the screen: ldpi, mdpi, hdpi, xhdpi, xxhdpi or xxxhdpi. */
    public static String getScreen(Context context) {
        int dpi = context != null ? context.getResources().getDisplayMetrics().densityDpi : DisplayMetrics.DENSITY_DEFAULT;
        if (dpi <= DisplayMetrics.DENSITY_LOW) {
            return "ldpi";
        } else if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
            return "mdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_HIGH) {
            return "hdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_XHIGH) {
            return "xhdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_XXHIGH) {
            return "xxhdpi";
        }
        return "xxxhdpi";
    }

    /** How many times the app has been started (counted by EngineAppApplication). */
    public static String getLaunchCount() {
        return String.valueOf(EngineAppApplication.launchCount);
    }

    /** The app's version code. */
    public static String getVersion(Context context) {
        if (context == null) {
            return "";
        }
        try {
            return String.valueOf(PackageInfoCompat.getLongVersionCode(
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0)));
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Android release, e.g. "15". */
    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    /** API level of the device, e.g. "35". */
    public static String getDeviceVersion(Context context) {
        return String.valueOf(Build.VERSION.SDK_INT);
    }
}
