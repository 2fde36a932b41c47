/*
 * Fixed column projections for MediaStore queries, one array per media kind.
 */
package com.lorvirel.sharefiles.constants;

import android.provider.BaseColumns;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Files.FileColumns;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.MediaColumns;
import android.provider.MediaStore.Video.VideoColumns;

/**
 * Store the column names that will be passed in to the Cursor, Refer to the
 * Android doc for this column name
 */
public abstract class DataManager {
    /**
     * A cursor returns columns in projection order, so code reading by position depends on this
     * order; here DATA is index 2.
     */
    public static String[] audioColumns = new String[]{BaseColumns._ID,
            AudioColumns.TITLE, MediaColumns.DATA, MediaColumns.SIZE,
            AudioColumns.DATE_ADDED, AudioColumns.DATE_MODIFIED,
            AudioColumns.ARTIST, MediaColumns.DISPLAY_NAME, AudioColumns.DURATION,
            AudioColumns.MIME_TYPE, AudioColumns.ALBUM_ID};

    /**
     * Image columns add taken date plus bucket id and display name; DATA is again index 2.
     */
    public static String[] imageColumns = new String[]{ImageColumns._ID,
            MediaColumns.DISPLAY_NAME, MediaColumns.DATA, MediaColumns.SIZE,
            ImageColumns.DATE_TAKEN, ImageColumns.MIME_TYPE,
            ImageColumns.BUCKET_ID, ImageColumns.DATE_ADDED,
            ImageColumns.DATE_MODIFIED, ImageColumns.BUCKET_DISPLAY_NAME};

    /**
     * In the video projection DATA first sits at index 1, unlike the audio and image arrays, so
     * column positions cannot be shared between them.
     */
    public static String[] videoColumns = new String[]{VideoColumns._ID,
            MediaColumns.DATA, MediaColumns.DISPLAY_NAME, MediaColumns.SIZE,
            VideoColumns.DURATION, VideoColumns.DATE_TAKEN, VideoColumns.DATE_ADDED,
            VideoColumns.DATE_MODIFIED, MediaColumns.DATA, MediaColumns.MIME_TYPE,
            VideoColumns.BUCKET_ID, VideoColumns.BUCKET_DISPLAY_NAME};

    /**
     * The file projection carries no _ID column, only title, path, MIME type, dates and size.
     */
    public static String[] fileColumns = new String[]{FileColumns.TITLE,
            FileColumns.DATA, FileColumns.MIME_TYPE, FileColumns.DATE_ADDED,
            FileColumns.DATE_MODIFIED, FileColumns.SIZE};
}
