package com.evdadex.share.media;

/**
 * Called when a folder is picked, with the kind of media it holds and its name.
 */
public interface IBucketClick {
    void onBucketClick(int mediaType, String bucketName);
}
