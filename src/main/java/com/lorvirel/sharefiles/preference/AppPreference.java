/*
 * Stores the user's profile fields and one-time flags in the private preferences file
 * "AllBackupPreference", reached through one lazily created shared instance. Each getter reads a
 * fixed key with a default, and each setter writes that same key through setBoolean or setString.
 * A getter and its setter must use identical key text; "user_name" and "username" are separate
 * keys, behind getUserName and getUsername.
 */
package com.lorvirel.sharefiles.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreference {

    /**
     * Set by the first getInstance call; later calls return this object and ignore the context
     * they pass.
     */
    public static AppPreference instance;
    public SharedPreferences share;

    public AppPreference(Context context) {
        share = context.getSharedPreferences("AllBackupPreference", Context.MODE_PRIVATE);
    }

    public static AppPreference getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreference(context);
        }
        return instance;
    }

    public boolean isTransferHistory() {
        return getBoolean( "transfer_history", false);
    }

    public String getImagePath() {
        // "NA" marks that no image was saved, unlike the empty-string default of the other string
        // getters.
        return getString( "user.imagepath", "NA");
    }

    public String getUserId() {
        return getString("user_id", "");
    }

    /**
     * The suffix is floor(random × 9991), from 0 to 9990, followed by a literal 9; a draw of 0.5
     * gives 4995, so the name is User_49959.
     */
    public String getUserName() {
        // The default is not stored, so each call without a saved name gives a different one.
        return getString("user_name", "User_" + (int) Math.floor(Math.random() * 9991.0) + "9");
    }

    public String getProfilePath() {
        return getString( "profile_path", "");
    }

    public boolean isProfileSetup() {
        return getBoolean( "is_profile_setup", false);
    }

    public boolean isFirstGlobalShare() {
        return getBoolean( "is_first_global_share", false);
    }

    public boolean isFirstHistory() {
        return getBoolean( "is_first_history", false);
    }

    public boolean isFirstLocalReceive() {
        return getBoolean( "is_first_local_receive", false);
    }

    public boolean isFirstLocalShare() {
        return getBoolean( "is_first_local_share", false);
    }

    public boolean isFirstReceived() {
        return getBoolean( "is_first_received", false);
    }

    public void setProfilePath(String profilePath) {
        setString("profile_path", profilePath);
    }

    public void setFirstGlobalShare(boolean is_first) {
        setBoolean( "is_first_global_share", is_first);
    }

    public void setFirstHistory(boolean is_first) {
        setBoolean( "is_first_history", is_first);
    }

    public void setFirstLocalReceive(boolean is_first) {
        setBoolean( "is_first_local_receive", is_first);
    }

    public void setFirstLocalShare(boolean is_first) {
        setBoolean( "is_first_local_share", is_first);
    }

    public void setFirstReceived(boolean is_first) {
        setBoolean( "is_first_received", is_first);
    }

    public void setTransferHistory(boolean transfer_history) {
        setBoolean( "transfer_history", transfer_history);
    }


    public void setUserId(String userId) {
        setString("user_id", userId);
    }

    public void setUserName(String userName) {
        setString("user_name", userName);
    }

    public void setProfileSetup(boolean profileSetup) {
        setBoolean("is_profile_setup", profileSetup);
    }

    public void setFetchInfo(boolean b) {
        setBoolean("fetch_info", b);
    }

    /**
     * Reads go straight to the SharedPreferences object, so a value written by commit is seen by
     * the next read.
     */
    public final boolean getBoolean(String key, boolean defalutValue) {
        return share.getBoolean(key, defalutValue);
    }

    public final String getString(String key, String defalutValue) {
        return share.getString(key, defalutValue);
    }

    /**
     * commit writes to disk before it returns and gives false if the write failed; the void
     * setters discard that result.
     */
    public final boolean setBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = share.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public final boolean setString(String key, String value) {
        SharedPreferences.Editor editor = share.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    public String getUsername() {
        return getString( "username", "");
    }

    public void setUsername(String username) {
        setString( "username", username);
    }

    public boolean isFetchInfo() {
        return getBoolean("fetch_info", false);
    }

    public void setImagePath(String image) {
        setString("user.imagepath", image);
    }


}
