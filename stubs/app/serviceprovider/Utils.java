// Stand-in for the engine library's app.serviceprovider.Utils: network check and the drawer's
// "More apps", "Share app" and "Feedback" actions.
package app.serviceprovider;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import app.server.v2.Slave;

public class Utils {

    /** Whether a network connection is up (the engine's short name for isNetworkAvailable). */
    public static boolean gb(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private static String appName(Activity activity) {
        return activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
    }

    /** Opens the developer's page in the store. */
    public void openMoreApps(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Slave.developerUrl)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** Shares the app's store link as text. */
    public void shareApp(Activity activity) {
        String link = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, appName(activity));
        intent.putExtra(Intent.EXTRA_TEXT, appName(activity) + ": " + link);
        activity.startActivity(Intent.createChooser(intent, "Share via"));
    }

    /** Opens a mail app with the app's name as subject. */
    public void sendFeedback(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, appName(activity));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
