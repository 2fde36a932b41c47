/*
 * Loads a file's preview bitmap off the main thread: the view shows a placeholder while work runs,
 * the cache is checked before a thumbnail is built, and the result is cached and shown, or an
 * error image replaces it.
 */
package com.lorvirel.sharefiles.asyncs;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.lorvirel.sharefiles.FilePreviewCache;
import com.lorvirel.sharefiles.R;
import com.lorvirel.sharefiles.utils.FileUtils;

import java.io.File;

public class CardPreviewer extends AsyncTask<File, Void, Bitmap> {

    public final FilePreviewCache previewCache;
    public ImageView imageView;
    public File file;

    public CardPreviewer(ImageView imageView, FilePreviewCache previewCache) {
        this.imageView = imageView;
        this.previewCache = previewCache;
    }

    /**
     * Rebinding lets a recycled view take over a running task; the view shows the placeholder
     * until the bitmap arrives.
     */
    public void bindImageView(ImageView imageView) {
        this.imageView = imageView;
        if (imageView != null) {
            imageView.setImageResource(R.drawable.fmanager_card_image_placeholder);
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        if (imageView != null) {
            imageView.setImageResource(R.drawable.fmanager_card_image_placeholder);
        }
    }

    @Override
    public Bitmap doInBackground(File... resources) {
        Bitmap previewBitmap;
        // Only the first file is used; it is kept in a field because the main-thread callbacks
        // need it again as the cache key.
        file = resources[0];
        try {
            previewBitmap = previewCache.get(file);
            if (previewBitmap == null)
                previewBitmap = FileUtils.getThumbnail(file);
        } catch (Exception e) {
            previewBitmap = null;
            e.printStackTrace();
        }
        return previewBitmap;
    }


    @Override
    public void onCancelled(Bitmap bitmap) {
        // A finished bitmap is still cached on cancel, so the work is not lost when the same file
        // is shown again.
        if (bitmap != null) {
            previewCache.put(file, bitmap);
        }
        super.onCancelled(bitmap);
    }

    @Override
    public void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        if (bitmap == null) {
            if (imageView != null) {
                imageView.setImageResource(R.drawable.fmanager_card_image_error);
            }
        } else {
            previewCache.put(file, bitmap);
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
