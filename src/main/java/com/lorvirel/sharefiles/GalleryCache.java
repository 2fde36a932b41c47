package com.lorvirel.sharefiles;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvirel.sharefiles.ui.activities.SearchActivityNew;
import com.lorvirel.sharefiles.ui.fragments.VideosBucketFragment;
import com.lorvirel.sharefiles.ui.fragments.VideosFileFragment;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Memory cache of video thumbnails keyed by file path (used through VideoLoadAsync), on top of the
 * nearby module's GalleryCache, retargeted to this app's screens. Each path is loaded at most once
 * while a load is pending. When a thumbnail is ready, the grid of the video
 * fragments or the search screen is told to rebind that position; in any other host the
 * thumbnail is set on the image views that still show that path.
 */
public class GalleryCache extends com.evdadex.share.media.GalleryCache {

    /**
     * The path each image view last asked for; a recycled view asks for another path, so a late
     * thumbnail does not land on it.
     */
    public final Map<ImageView, String> requestedPaths = new WeakHashMap<>();

    public GalleryCache(int memoryCacheSize, int thumbnailSize, int placeHolderResource) {
        super(memoryCacheSize, thumbnailSize, placeHolderResource);
    }

    /**
     * Shows the cached thumbnail, or else a placeholder, and on a miss starts a background load
     * unless cacheOnly is set or the path is already loading.
     */
    public void loadThumbnail(Fragment fragment, String path, ImageView imageView, boolean cacheOnly, int position) {
        if (showCached(path, imageView) || cacheOnly || loadingKeys.contains(path)) {
            return;
        }
        BitmapLoaderTask loader;
        if (fragment instanceof VideosFileFragment && ((VideosFileFragment) fragment).getAdapter() != null) {
            loader = new BitmapLoaderTask(path, ((VideosFileFragment) fragment).getAdapter());
        } else if (fragment instanceof VideosBucketFragment && ((VideosBucketFragment) fragment).getAdapter() != null) {
            loader = new BitmapLoaderTask(path, ((VideosBucketFragment) fragment).getAdapter());
        } else {
            loader = new BitmapLoaderTask(path);
        }
        loader.setPosition(position);
        loader.execute();
    }

    public void loadThumbnail(Activity activity, String path, ImageView imageView, boolean cacheOnly, int position) {
        if (showCached(path, imageView) || cacheOnly || loadingKeys.contains(path)) {
            return;
        }
        BitmapLoaderTask loader;
        if (activity instanceof SearchActivityNew && ((SearchActivityNew) activity).mAdapter != null) {
            loader = new BitmapLoaderTask(path, ((SearchActivityNew) activity).mAdapter);
        } else {
            loader = new BitmapLoaderTask(path);
        }
        loader.setPosition(position);
        loader.execute();
    }

    /**
     * Returns true when the thumbnail was in the cache and is shown.
     */
    private boolean showCached(String path, ImageView imageView) {
        Bitmap bitmap = getBitmap(path);
        if (imageView != null) {
            requestedPaths.put(imageView, path);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setImageResource(R.drawable.fmanager_ic_cat_video);
            }
        }
        return bitmap != null;
    }

    /**
     * Non-static so it can reach loadingKeys, thumbnailSize and putBitmap. Without an adapter the
     * result goes to the waiting image views.
     */
    private class BitmapLoaderTask extends AsyncTask<Void, Void, Bitmap> {

        public String path;
        public RecyclerView.Adapter<?> adapter;
        public int position;

        public BitmapLoaderTask(String path) {
            this.path = path;
        }

        public BitmapLoaderTask(String path, RecyclerView.Adapter<?> adapter) {
            this.adapter = adapter;
            this.path = path;
        }

        @Override
        public void onPreExecute() {
            // Runs on the UI thread before the work starts, so a repeat load for this path sees
            // the key and skips.
            loadingKeys.add(path);
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            // Removed even when loading failed, so a later call can retry the path.
            loadingKeys.remove(path);
            if (bitmap == null)
                return;
            if (adapter != null) {
                // The rebind finds the thumbnail in the cache.
                adapter.notifyItemChanged(position);
            } else {
                for (Map.Entry<ImageView, String> entry : requestedPaths.entrySet()) {
                    if (path.equals(entry.getValue()) && entry.getKey() != null) {
                        entry.getKey().setImageBitmap(bitmap);
                    }
                }
            }
        }

        @Override
        public Bitmap doInBackground(Void... params) {
            try {
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
                if (bitmap != null) {
                    // Scaled to a thumbnailSize square, ignoring aspect ratio, and cached here on
                    // the worker thread.
                    bitmap = Bitmap.createScaledBitmap(bitmap, thumbnailSize, thumbnailSize, false);
                    putBitmap(path, bitmap);
                    return bitmap;
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
