/*
 * A singleton holder that passes the current MediaData or AppInfo between parts of the app.
 * Setting media clears appInfo, so a reader can tell which kind was last handed over.
 */
package com.evdadex.share.util;

public class DataShare {
    public static DataShare INSTANCE = new DataShare();
    public MediaData mediaData;
    public AppInfo appInfo;

    public static DataShare getInstance() {
        return INSTANCE;
    }

    public MediaData getMediaData() {
        return mediaData;
    }

    public void setMediaData(MediaData mediaData) {
        this.appInfo = null;
        this.mediaData = mediaData;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }
}
