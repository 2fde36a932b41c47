package com.lorvirel.sharefiles.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.lorvirel.sharefiles.utils.FileUtils;

import java.io.File;
import java.util.Comparator;

/**
 * Settings of the file browser tab, read from the "FileExplorerPreferences" file (the same file
 * and keys as com.evdadex.share.util.AppPreferences).
 */
public class AppPreferences {
    public static final int SORT_BY_NAME = 0, SORT_BY_TYPE = 1, SORT_BY_SIZE = 2;

    public File startFolder;
    public int sortBy;
    /**
     * 1 = cards, 0 = cards only inside the public media folders, any other value = plain list.
     */
    public int viewMode;

    public AppPreferences() {
    }

    /**
     * A stored start folder that is no longer a directory gives way to the external storage root.
     */
    public static AppPreferences loadPreferences(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("FileExplorerPreferences", Context.MODE_PRIVATE);
        AppPreferences preferences = new AppPreferences();
        File defaultFolder = Environment.getExternalStorageDirectory();
        preferences.startFolder = new File(prefs.getString("start_folder", defaultFolder.getAbsolutePath()));
        if (!preferences.startFolder.isDirectory()) {
            preferences.startFolder = defaultFolder;
        }
        preferences.sortBy = prefs.getInt("sort_by", SORT_BY_NAME);
        preferences.viewMode = prefs.getInt("card_layout", 0);
        return preferences;
    }

    public Comparator<File> getFileComparator() {
        switch (sortBy) {
            case SORT_BY_TYPE:
                return new FileUtils.FileExtensionComparator();
            case SORT_BY_SIZE:
                return new FileUtils.FileSizeComparator();
            default:
                return new FileUtils.FileNameComparator();
        }
    }
}
