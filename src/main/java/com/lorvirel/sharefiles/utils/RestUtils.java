/*
 * Reads device facts through Android APIs and returns each as a string: the SIM country code, a
 * maker-and-model name with spaces encoded as %20, the SDK level and a screen density bucket. It
 * also has a capitalizing helper and a random number source. The methods share no state, and
 * getDeviceName relies on capitalize.
 */
package com.lorvirel.sharefiles.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Random;

public class RestUtils {

    public static String getSimCountryIso2(Context context) {
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        return telephonyManager.getSimCountryIso();
    }


    public static String getDeviceName(Context context) {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Both strings are encoded together, so the startsWith check below compares encoded forms;
        // for maker "ab" and model "X 1" the model becomes "X%201", does not start with "ab", and
        // the result is "Ab%20X%201".
        if (model.contains(" ") || manufacturer.contains(" ")) {
            model = model.replace(" ", "%20");
            manufacturer = manufacturer.replace(" ", "%20");
        }
        // When the model already starts with the maker, the model is returned. Otherwise the
        // maker and the model are returned together, joined by an encoded space.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + "%20" + model;
        }
    }

    public static String getSdkVersion(Context context) {
        return Build.VERSION.SDK_INT + "";
    }


    /**
     * Starts at HDPI, which is also the result if reading the display metrics throws.
     */
    public static String getDensityBucket(Context context) {
        String deviceDensity = "HDPI";
        try {
            double density = context.getResources().getDisplayMetrics().density;
            // A density between two buckets, such as 2.625, takes the bucket above it.
            if (density <= 0.75) {
                deviceDensity = "LDPI";
            } else if (density <= 1.0) {
                deviceDensity = "MDPI";
            } else if (density <= 1.5) {
                deviceDensity = "HDPI";
            } else if (density <= 2.0) {
                deviceDensity = "XHDPI";
            } else if (density <= 3.0) {
                deviceDensity = "XXHDPI";
            } else {
                deviceDensity = "XXXHDPI";
            }
        } catch (Exception e) {
        }
        return deviceDensity;
    }


    /**
     * Only the first character is uppercased, so "phone" becomes "Phone"; null or empty input
     * gives an empty string.
     */
    public static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }


    /**
     * nextInt(9990) gives 0 to 9989, so the result lies in 10 to 9999; a new Random is created on
     * each call.
     */
    public static long getRandomNumber() {
        Random ran = new Random();
        return ran.nextInt(9990) + 10;
    }


}
