package com.lorvirel.sharefiles;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.lorvirel.sharefiles.utils.FileUtils;

import java.io.File;
import java.util.Locale;

/**
 * Gives the list icon of a file. Icons are made by FileUtils.createFileIcon and cached: one for
 * folders and one per file extension, since the icon depends only on the viewer app of the type.
 */
public class FileIconResolver {

    private static final String FOLDER_KEY = "/folder";

    public final Context context;
    public final LruCache<String, Bitmap> iconCache = new LruCache<>(64);

    public FileIconResolver(Context context) {
        this.context = context.getApplicationContext();
    }

    public Bitmap getIcon(File file) {
        String key = file.isDirectory() ? FOLDER_KEY
                : FileUtils.getFileExtension(file).toLowerCase(Locale.ROOT);
        Bitmap icon = iconCache.get(key);
        if (icon == null) {
            icon = FileUtils.createFileIcon(file, context, false);
            iconCache.put(key, icon);
        }
        return icon;
    }
}
