// Stand-in for the engine library's app.fcm.GCMUtils: the device name used as default user name.
package app.fcm;

import android.os.Build;

import java.util.Locale;

public class GCMUtils {

    /** Maker and model, capitalised, e.g. "Google Pixel 7"; the model alone when it already names the maker. */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase(Locale.ROOT).startsWith(manufacturer.toLowerCase(Locale.ROOT))) {
            return capitalize(model);
        }
        return capitalize(manufacturer) + " " + model;
    }

    private static String capitalize(String s) {
        if (s == null || s.isEmpty()) {
            return "";
        }
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
