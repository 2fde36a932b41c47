package com.lorvirel.sharefiles;

/**
 * Process-wide holder that lets one video thumbnail cache be shared across fragments and
 * activities.
 */
public class GalleryRetainCache {
    public GalleryCache galleryCache;
    public static GalleryRetainCache instance;

    public static GalleryRetainCache getInstance() {
        if (instance == null)
            instance = new GalleryRetainCache();
        return instance;
    }
}
