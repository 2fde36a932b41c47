package com.evdadex.share.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Media-store and share helpers of the preview screens (ImagePriview, VideoPlayer).
 */
public class Utility {

    /**
     * Removes the file's row from the media store (FileUtils.deleteMediaEntry).
     */
    public static boolean deleteMediaEntry(ContentResolver resolver, File file) {
        return FileUtils.deleteMediaEntry(resolver, file);
    }

    public static boolean deleteFromMediaStore(ContentResolver resolver, File file) {
        return FileUtils.deleteMediaEntry(resolver, file);
    }

    public static void shareVideo(Activity activity, Uri videoUri) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
        activity.startActivity(Intent.createChooser(shareIntent, "Share Video"));
    }
}
