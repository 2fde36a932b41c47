/*
 * Stores the user's name, image path and profile-setup flag in a private SharedPreferences file
 * named "AllBackupPreference". getInstance lazily creates one shared object, so later calls reuse
 * it and ignore the Context passed in. The typed getters and setters delegate to the generic
 * getString/getBoolean/setString/setBoolean helpers, which hold the key names and defaults in one
 * place.
 */
package com.evdadex.share.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreference {
    public static AppPreference instance;
    public SharedPreferences share;


    public AppPreference (Context context){

        share = context.getSharedPreferences("AllBackupPreference", Context.MODE_PRIVATE);
    }

    /**
     * The instance is created on the first call only; after that the context argument is not used.
     */
    public static AppPreference getInstance(Context context) {
        if (instance==null) {
            instance = new AppPreference(context);
        }
        return instance;
    }

    public String getUserName() {
        return getString("user_name", "");
    }

    public String getUserImagePath() {
        // Returns "NA" rather than an empty string when no path was ever stored.
        return getString("user.imagepath", "NA");
    }

    public boolean isProfileSetup() {
        return getBoolean("is_profile_setup", false);
    }

    public void setUserName(String username) {
        setString("user_name", username);
    }

    public void setUserImagePath(String username) {
        setString("user.imagepath", username);
    }

    public void setProfileSetup(boolean profileSetup) {
        setBoolean("is_profile_setup", profileSetup);
    }

    public final String getString(String preference, String defaultValue) {
        return share.getString(preference, defaultValue);
    }

    /**
     * commit() writes synchronously and returns whether the write succeeded, so callers get that
     * result as the return value.
     */
    public final boolean setBoolean(String preference, boolean value) {
        SharedPreferences.Editor editor = share.edit();
        editor.putBoolean(preference, value);
        return editor.commit();
    }

    public final boolean setString(String prefrence, String value) {
        SharedPreferences.Editor editor = share.edit();
        editor.putString(prefrence, value);
        return editor.commit();
    }

    public final boolean getBoolean(String preference, boolean defaultValue) {
        return share.getBoolean(preference, defaultValue);
    }

}
