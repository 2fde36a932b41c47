/*
 * Loads a video thumbnail into an ImageView through one GalleryCache that is shared by every
 * instance. doInBackground only passes the first path through unchanged. onPostExecute hands that
 * path, the target view, cacheOnly and position to the cache's loadThumbnail, using the fragment
 * when one was given and otherwise the activity. Both constructors create the cache only if
 * GalleryRetainCache holds none yet, and store it there and in the companion field.
 */
package com.lorvirel.sharefiles.asyncs

import android.app.Activity
import android.app.ActivityManager
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.lorvirel.sharefiles.GalleryCache
import com.lorvirel.sharefiles.GalleryRetainCache
import com.lorvirel.sharefiles.ui.fragments.MediaAsync
import java.lang.ref.WeakReference

class VideoLoadAsync : MediaAsync<String, String, String> {

    constructor(
        fragment: Fragment?,
        imageView: ImageView,
        cacheOnly: Boolean,
        thumbnailSize: Int,
        position: Int
    ) {
        imageViewRef = WeakReference(imageView)
        this.fragment = fragment
        this.thumbnailSize = thumbnailSize
        this.cacheOnly = cacheOnly
        this.position = position

        // The fragment must be non-null and attached to an activity, or this throws.
        val activityManager = fragment!!.activity!!
            .getSystemService(Activity.ACTIVITY_SERVICE) as ActivityManager
        // Uses one eighth of the app's memory class in bytes; for example, 64 MB gives
        // 64*1024*1024/8 = 8,388,608 bytes.
        val memoryCacheSize = activityManager.memoryClass * 1024 * 1024 / 8

        val retainCache = GalleryRetainCache.getInstance()
        sharedCache = retainCache.galleryCache
        // Only the first instance's memory size and thumbnailSize shape the cache; later instances
        // reuse it as is.
        if (sharedCache == null) {
            sharedCache = GalleryCache(memoryCacheSize, thumbnailSize, thumbnailSize)
            retainCache.galleryCache = sharedCache
        }
    }

    constructor(
        activity: Activity,
        imageView: ImageView,
        cacheOnly: Boolean,
        thumbnailSize: Int,
        position: Int
    ) {
        imageViewRef = WeakReference(imageView)
        this.activity = activity
        this.thumbnailSize = thumbnailSize
        this.cacheOnly = cacheOnly
        this.position = position

        val activityManager = activity.getSystemService(Activity.ACTIVITY_SERVICE) as ActivityManager
        val memoryCacheSize = activityManager.memoryClass * 1024 * 1024 / 8

        val retainCache = GalleryRetainCache.getInstance()
        sharedCache = retainCache.galleryCache
        if (sharedCache == null) {
            sharedCache = GalleryCache(memoryCacheSize, thumbnailSize, thumbnailSize)
            retainCache.galleryCache = sharedCache
        }
    }

    var activity: Activity? = null

    var cacheOnly: Boolean

    /**
     * A weak reference, so a pending task does not keep the view alive; in the activity path a
     * cleared view skips the load.
     */
    val imageViewRef: WeakReference<ImageView>

    private var position: Int
    private var thumbnailSize: Int

    var fragment: Fragment? = null

    public override fun onPostExecute(result: String) {
        val imageView = imageViewRef.get()
        val f = fragment
        if (f != null)
            sharedCache!!.loadThumbnail(f, result, imageView, cacheOnly, position)
        else if (activity != null && imageView != null)
            sharedCache!!.loadThumbnail(activity!!, result, imageView, cacheOnly, position)
    }

    override fun doInBackground(vararg params: String): String {
        // There is no background work here; the path in params[0] is returned as the result.
        return params.get(0)
    }

    companion object {
        var sharedCache: GalleryCache? = null
    }
}
