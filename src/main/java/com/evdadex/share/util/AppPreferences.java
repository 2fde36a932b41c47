/*
 * Persists file-browser display settings (start folder, sort order, card layout, view toggle) into
 * the "FileExplorerPreferences" store. savePreferences opens that store from a Context and hands
 * it to writePreferences, which writes all four values in one editor batch.
 */
package com.evdadex.share.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

public class AppPreferences {
    public boolean selectedView = true;
    public File startFolder;
    public int cardLayout, sortBy;

    public AppPreferences() {
    }

    public void savePreferences(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("FileExplorerPreferences", Context.MODE_PRIVATE);
        writePreferences(prefs);
    }

    public final void writePreferences(SharedPreferences prefs) {
        // startFolder must be non-null, because its absolute path is read here; apply() saves in
        // the background and returns nothing.
        prefs.edit()
                .putString("start_folder", startFolder.getAbsolutePath())
                .putInt("sort_by", sortBy)
                .putInt("card_layout", cardLayout)
                .putBoolean("selected_view", selectedView)
                .apply();
    }
}
