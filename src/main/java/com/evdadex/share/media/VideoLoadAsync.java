/*
 * Passes a video path to the shared GalleryCache for a fragment or an activity. Each constructor
 * records its target, then takes the process-wide cache from GalleryRetainCache, creating it on
 * first use. doInBackground only passes the path through. onPostExecute calls the loadImage
 * overload that matches the host, or does nothing if the view has been collected.
 */
package com.evdadex.share.media;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.evdadex.R;

import java.lang.ref.WeakReference;

public class VideoLoadAsync extends MediaAsync<String, String, String> {
    public final WeakReference<ImageView> imageRef;
    public static GalleryCache sharedCache;
    public Fragment fragment;
    public Activity activity;
    public int width, position;
    public boolean loadDisabled;

    public VideoLoadAsync(Fragment fragment, ImageView imageView, boolean cacheOnly, int px, int position) {

        this.imageRef = new WeakReference<ImageView>(imageView);
        this.fragment = fragment;
        this.width = px;
        this.loadDisabled = cacheOnly;
        this.position = position;
        // The memory class is in megabytes, so it is converted to bytes to match sizeOf. For
        // example, 256 gives 268435456 bytes, and a cache of one eighth of that is 33554432 bytes.
        int memoryCacheSize = ((ActivityManager) fragment.getActivity().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() * 1024 * 1024;
        GalleryRetainCache retainCache = GalleryRetainCache.getInstance();
        // The static field is reassigned on every construction but points to the one retained
        // cache.
        sharedCache = retainCache.galleryCache;
        if (sharedCache == null) {
            // The thumbnail size comes from the first caller's px. Later callers reuse that cache
            // at its original size, whatever px they pass.
            sharedCache = new GalleryCache(memoryCacheSize / 8, width, width);
            retainCache.galleryCache = sharedCache;
        }
    }

    public VideoLoadAsync(Activity activity, ImageView imageView, boolean cacheOnly, int px, int position) {

        this.imageRef = new WeakReference<ImageView>(imageView);
        this.activity = activity;
        this.width = px;
        this.loadDisabled = cacheOnly;
        this.position = position;
        int memoryCacheSize = ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() * 1024 * 1024;
        GalleryRetainCache retainCache = GalleryRetainCache.getInstance();
        sharedCache = retainCache.galleryCache;
        if (sharedCache == null) {
            sharedCache = new GalleryCache(memoryCacheSize / 8, width, width);
            retainCache.galleryCache = sharedCache;
        }
    }

    @Override
    public String doInBackground(String... params) {
        return params[0];
    }

    @Override
    public void onPostExecute(final String videoPath) {
        final ImageView iv = imageRef.get();
        // If the view has been collected, nothing is loaded.
        if (iv == null) {
            return;
        }
        if (fragment != null) {
            sharedCache.loadImage(fragment, videoPath, iv, loadDisabled, position);
        } else if (activity != null) {
            sharedCache.loadImage(activity, videoPath, iv, loadDisabled, position);
        } else {
            iv.setImageResource(R.drawable.fm_transparent);
        }
    }
}
