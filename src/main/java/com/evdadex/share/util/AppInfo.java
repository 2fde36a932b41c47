/*
 * A serializable record of an installed app's name, package name and path, plus an icon bitmap
 * that is not serialized.
 */
package com.evdadex.share.util;

import android.graphics.Bitmap;

import java.io.Serializable;

public class AppInfo implements Serializable {

    public String appName, packageName, path;
    /**
     * Transient, so Java serialization skips the bitmap and a deserialized copy has a null icon
     * until one is assigned.
     */
    public transient Bitmap icon;


    public Bitmap getIcon() {
        return icon;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPath() {
        return path;
    }


}
