package com.lorvirel.sharefiles;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;

/**
 * Memory cache of file card previews keyed by file, sized in bytes to an eighth of the heap.
 */
public class FilePreviewCache extends LruCache<File, Bitmap> {

    public FilePreviewCache() {
        super((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8));
    }

    @Override
    protected int sizeOf(File key, Bitmap bitmap) {
        return bitmap.getByteCount();
    }
}
