/*
 * Loads an image file into an ImageView with Picasso, resized and centre-cropped. doInBackground
 * only passes the first path through. onPostExecute, on the main thread, starts the Picasso
 * request, and the weak reference lets the view be collected while it waits.
 */
package com.evdadex.share.media;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.ref.WeakReference;

public class ImageLoadAsync extends MediaAsync<String, String, String> {
    public final WeakReference<ImageView> imageRef;
    public Context mContext;
    public int width, height, placeholderRes;

    public ImageLoadAsync(Context contx, ImageView imageView, int px, int placeholderRes) {

        this.imageRef = new WeakReference<ImageView>(imageView);
        this.mContext = contx;
        this.placeholderRes = placeholderRes;
        this.width = px;
    }

    @Override
    public String doInBackground(String... params) {
        String path = null;
        if (params[0] != null) {
            path = params[0];
        }
        return path;
    }

    @Override
    public void onPostExecute(String imagePath) {
        // The constructor never sets height, so the result is square. For example, px 120 gives
        // 120x120.
        if (height == 0) {
            height = width;
        }
        final ImageView iv = imageRef.get();
        if (imagePath != null && iv != null) {
            // Cancels any earlier request on this view so that an older, slower load cannot
            // overwrite the new image.
            Picasso.get().cancelRequest(iv);
            Picasso.get().load(new File(imagePath)).resize(width, height).centerCrop().placeholder(placeholderRes).into(iv);
        } else {
            if (iv != null) {
                Picasso.get().load(placeholderRes).resize(width, height).centerCrop().placeholder(placeholderRes).into(iv);
            }
        }
    }
}
