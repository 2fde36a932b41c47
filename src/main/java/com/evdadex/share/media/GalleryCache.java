/*
 * Keeps an in-memory LRU cache of square video thumbnails, keyed by file path. loadImage shows a
 * cached bitmap when one exists. Otherwise it shows a video placeholder and, unless the caller
 * asks for cache only or a load for that path is already running, starts a BitmapLoaderTask bound
 * to the host's adapter or image view. The task makes the thumbnail off the main thread and stores
 * it. It then notifies the adapter item at the given position, so rebinding calls loadImage again
 * and hits the cache. loadingKeys is the state shared between the calls and prevents duplicate
 * loads of one path.
 */
package com.evdadex.share.media;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.evdadex.R;
import com.evdadex.share.activity.DetailsActivity;
import com.evdadex.share.activity.ReceivedFilesActivityNew;
import com.evdadex.share.activity.SearchActivityNew;
import com.evdadex.share.adapter.BucketGridAdapter;
import com.evdadex.share.adapter.ListRecyclerAdapter;
import com.evdadex.share.adapter.ReceivedRecyclerAdapter;
import com.evdadex.share.adapter.SearchRecyclerAdapter;
import com.evdadex.share.fragments.VideosBucketFragment;
import com.evdadex.share.fragments.VideosFileFragment;

import java.util.ArrayList;

public class GalleryCache {

    /**
     * Measured in bytes through sizeOf, so memoryCacheSize is a byte budget.
     */
    public LruCache<String, Bitmap> bitmapCache;
    /**
     * Paths whose task is in flight. They are added in onPreExecute and removed in onPostExecute,
     * both of which AsyncTask runs on the main thread.
     */
    public ArrayList<String> loadingKeys;
    public int thumbnailSize;

    public GalleryCache(int memoryCacheSize, int thumbnailSize, int placeHolderResource) {
        this.thumbnailSize = thumbnailSize;
        bitmapCache = new LruCache<String, Bitmap>(memoryCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Counts 4 bytes per pixel. For example, a 200x200 thumbnail uses 200*200*4 =
                // 160000 bytes of the budget.
                return bitmap.getHeight() * bitmap.getWidth() * 4;
            }
        };
        loadingKeys = new ArrayList<String>();
    }

    public final Bitmap getBitmap(String path) {
        return bitmapCache.get(path);
    }

    /**
     * The first bitmap stored for a path is kept, and later puts for that path are ignored. This
     * is called from the worker thread, and LruCache synchronises its own access.
     */
    public final void putBitmap(String path, Bitmap bitmap) {
        if (getBitmap(path) == null)
            bitmapCache.put(path, bitmap);
    }

    public void loadImage(Fragment fragment, String path, ImageView imageView, boolean cacheOnly, int position) {
        Bitmap bitmap = getBitmap(path);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            // The placeholder is set straight away so a recycled view does not keep showing an
            // earlier item's thumbnail while loading.
            imageView.setImageResource(R.drawable.fmanager_ic_cat_video);
            // Fragments of any other type get only the placeholder, and no load is started.
            if (!cacheOnly && !loadingKeys.contains(path)) {
                if (fragment instanceof VideosFileFragment) {
                    // The position is later passed to notifyItemChanged, so it must be the item's
                    // adapter position.
                    BitmapLoaderTask loader = new BitmapLoaderTask(path, ((VideosFileFragment) fragment).getAdapter());
                    loader.setPosition(position);
                    loader.execute();
                } else {
                    if (fragment instanceof VideosBucketFragment) {
                        BitmapLoaderTask loader = new BitmapLoaderTask(path, ((VideosBucketFragment) fragment).getAdapter());
                        loader.setPosition(position);
                        loader.execute();
                    }
                }
            }
        }
    }

    /**
     * Same flow for activities. DetailsActivity passes its image view directly, which
     * onPostExecute sets only when the position is -1.
     */
    public void loadImage(Activity activity, String path, ImageView imageView, boolean cacheOnly, int position) {
        Bitmap bitmap = getBitmap(path);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.drawable.fmanager_ic_cat_video);
            if (!cacheOnly && !loadingKeys.contains(path)) {
                if (activity instanceof SearchActivityNew) {
                    BitmapLoaderTask loader = new BitmapLoaderTask(path, ((SearchActivityNew) activity).getAdapter());
                    loader.setPosition(position);
                    loader.execute();
                } else if (activity instanceof ReceivedFilesActivityNew) {
                    BitmapLoaderTask loader = new BitmapLoaderTask(path, ((ReceivedFilesActivityNew) activity).getAdapter());
                    loader.setPosition(position);
                    loader.execute();
                } else if (activity instanceof DetailsActivity) {
                    BitmapLoaderTask loader = new BitmapLoaderTask(path, ((DetailsActivity) activity).image);
                    loader.setPosition(position);
                    loader.execute();
                }
            }
        }
    }

    /**
     * An inner, non-static class so that it can reach loadingKeys, thumbnailSize and putBitmap of
     * its cache.
     */
    private class BitmapLoaderTask extends AsyncTask<Void, Void, Bitmap> {

        public String path;
        public ListRecyclerAdapter listAdapter;
        public BucketGridAdapter bucketAdapter;
        public SearchRecyclerAdapter searchAdapter;
        public ReceivedRecyclerAdapter receivedAdapter;
        public ImageView imageView;
        public int position;

        /**
         * Each constructor sets exactly one target, and onPostExecute checks the targets in a
         * fixed order.
         */
        public BitmapLoaderTask(String path, ListRecyclerAdapter adapter) {
            listAdapter = adapter;
            this.path = path;
        }

        public BitmapLoaderTask(String path, BucketGridAdapter adapter) {
            bucketAdapter = adapter;
            this.path = path;
        }

        public BitmapLoaderTask(String path, SearchRecyclerAdapter adapter) {
            searchAdapter = adapter;
            this.path = path;
        }

        public BitmapLoaderTask(String path, ReceivedRecyclerAdapter adapter) {
            receivedAdapter = adapter;
            this.path = path;
        }

        public BitmapLoaderTask(String path, ImageView iv) {
            imageView = iv;
            this.path = path;
        }

        @Override
        public void onPreExecute() {
            loadingKeys.add(path);
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            // Removed even when loading failed, so a later loadImage can try the path again.
            loadingKeys.remove(path);
            // A null bitmap changes nothing, and the placeholder stays. On success, the adapter
            // notification triggers a rebind that reads from the cache.
            if (bitmap != null)
                if (listAdapter != null) {
                    listAdapter.notifyItemChanged(position);
                } else if (bucketAdapter != null) {
                    bucketAdapter.notifyItemChanged(position);
                } else if (searchAdapter != null) {
                    searchAdapter.notifyItemChanged(position);
                } else if (receivedAdapter != null) {
                    System.out.println("BitmapLoaderTask.onPostExecute " + position);
                    receivedAdapter.notifyItemChanged(position);
                } else if (position == -1)
                    imageView.setImageBitmap(bitmap);
        }

        @Override
        public Bitmap doInBackground(Void... params) {
            try {
                // The frame is stretched to a thumbnailSize square without keeping its aspect
                // ratio. For example, a 1920x1080 frame with thumbnailSize 120 becomes 120x120.
                // Filtering is off.
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                if (bitmap != null) {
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
