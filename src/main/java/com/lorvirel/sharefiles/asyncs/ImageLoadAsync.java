/*
 * Shows an image file in a view through Picasso, center-cropped to width by height; the background
 * step only passes the path through, and a null path loads the placeholder resource instead.
 */
package com.lorvirel.sharefiles.asyncs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.lorvirel.sharefiles.ui.fragments.MediaAsync;

import java.io.File;
import java.lang.ref.WeakReference;

public class ImageLoadAsync extends MediaAsync<String, String, String> {
    /**
     * Weak reference, so a pending task does not keep a discarded view alive; if the view is gone,
     * onPostExecute does nothing.
     */
    public final WeakReference<ImageView> imageViewRef;
    public int width;
    public int height;
    public int placeholderRes;
    public Context mContext;


    public ImageLoadAsync(Context context, ImageView imageView, int width, int placeholderRes) {
        imageViewRef = new WeakReference<>(imageView);
        mContext = context;
        this.placeholderRes = placeholderRes;
        this.width = width;
    }


    public static Drawable getAppIcon(Context context, String path) {
        try {
            // Takes the fourth path segment and drops everything from its last hyphen:
            // "/data/app/com.example-1/base.apk" gives "com.example". Too few segments, no hyphen
            // or an unknown package lands in the catch and returns null.
            String pkg = path.split("/")[3];
            pkg = pkg.substring(0, pkg.lastIndexOf("-"));
            return context.getPackageManager().getApplicationIcon(pkg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onPostExecute(String path) {

        // if the height is not set, set the height to be the same as width
        if (height == 0) {
            height = width;
        }

        ImageView imageView = imageViewRef.get();

        if (imageView != null) {
            if (path != null) {
                // Cancelling first stops an older request from overwriting this image when the
                // view is reused.
                Picasso.get().cancelRequest(imageView);
                Picasso.get().load(new File(path)).resize(width, height).centerCrop().placeholder(placeholderRes).into(imageView);
            } else {
                Picasso.get().load(placeholderRes).resize(width, height).centerCrop().placeholder(placeholderRes).into(imageView);
            }
        }
    }

    @Override
    public String doInBackground(String... resources) {
        if (resources[0] != null) {
            return resources[0];
        }
        return null;
    }
}
