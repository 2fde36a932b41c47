/*
 * A serializable bean describing one media item or app entry: its path, names, MIME type, size,
 * dates, duration and an optional ApplicationInfo. Scanning code fills it through the setters, and
 * lists, sharing holders and adapters read it back through the getters.
 */
package com.evdadex.share.util;

import android.content.pm.ApplicationInfo;

import java.io.Serializable;

public class MediaData implements Serializable {
    public int mediaType;
    public long id;
    public String mimeType;
    public String title;
    public String path;
    public String artistName;
    public String coverPath;
    public String bucketName;
    public long size;
    public long dateAdded;
    public long dateModified;
    public long duration;
    public String displayName;
    /**
     * ApplicationInfo is Parcelable rather than Serializable, so Java serialization of a MediaData
     * requires this field to be null.
     */
    public ApplicationInfo applicationInfo;
    /**
     * Has no getter or setter, so code reads and writes it directly; toString reports it first.
     */
    public boolean status;

    public String getBucketName() {
        return bucketName;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setApplicationInfo(ApplicationInfo applicationInfo) {
        this.applicationInfo = applicationInfo;
    }

    public ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    public long getDateModified() {
        return dateModified;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Named differently from the field, but returns size unchanged.
     */
    public long getMediaSize() {
        return size;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Builds comma-separated "name : value" pairs for logging. It leaves out bucketName and
     * applicationInfo, and prints nulls as "null".
     */
    @Override
    public String toString() {
        return "status : " + status + "," +
                "mediaType : " + mediaType + "," +
                "mediaId : " + id + "," +
                "mediaMimeType : " + mimeType + "," +
                "mediaTitle : " + title + "," +
                "mediaPath : " + path + "," +
                "artistName : " + artistName + "," +
                "mediaCoverPath : " + coverPath + "," +
                "mediaSize : " + size + "," +
                "dateAdded : " + dateAdded + "," +
                "dateModified : " + dateModified + "," +
                "duration : " + duration + "," +
                "displayName : " + displayName;
    }
}
