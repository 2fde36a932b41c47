/*
 * A Runnable that saves appPreferences with context, so the save can run on another thread.
 */
package com.evdadex.share.util;

import android.content.Context;

public class SavePreferencesTask implements Runnable {
    public AppPreferences appPreferences;
    public Context context;

    @Override
    public void run() {
        // Both fields must be set before run() is called.
        this.appPreferences.savePreferences(this.context);
    }
}
