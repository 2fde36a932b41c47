package com.evdadex.share.media;

/**
 * Called when a folder is picked, with its buketId and path.
 */
public interface IBucketClick {
    void onBucketClick(int buketId, String path);
}
