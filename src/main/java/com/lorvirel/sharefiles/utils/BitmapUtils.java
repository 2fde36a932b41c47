/*
 * Computes source rectangles for drawing bitmaps: a centered crop that matches a target aspect
 * ratio, and a grid of equal tiles. cropRectForRect reduces a destination rectangle to its
 * width/height ratio and passes it to cropRectForRatio.
 */
package com.lorvirel.sharefiles.utils;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

public class BitmapUtils  {

    //this method will return a rect for given bitmap which can be used to set on 'srcRect' in canvas.drawBitmap(Bitmap bmp, Rect src, Rect dst, Paint paint)
    public static Rect cropRectForRect(Bitmap bmp, Rect rect) {
        float ration = (float) rect.width() / rect.height();
        return cropRectForRatio(bmp, ration);
    }

    /**
     * Index i goes to column i % colSize and row i / colSize, filling row by row. Integer division
     * drops leftover pixels: 332 x 256 split 3 x 2 gives 110 x 128 tiles, so 2 columns on the
     * right stay unused.
     */
    public static Rect[] splitIntoTiles(Bitmap bmp, int colSize, int rowSize) {
        int numTiles = colSize * rowSize;
        int bmpWidth = bmp.getWidth() / colSize;
        int bmpHeight = bmp.getHeight() / rowSize;
        Rect[] rects = new Rect[numTiles];
        for (int i = 0; i < numTiles; i++) {
            int x = (i % colSize) * bmpWidth;
            int y = (i / colSize) * bmpHeight;
            Log.d("BitmapUtils", x + "x" + y);
            rects[i] = new Rect(x, y, x + bmpWidth, y + bmpHeight);
        }
        return rects;
    }

    /**
     * Wider bitmaps keep full height and trim equal side margins: 400 x 200 at ratio 1.0 gives
     * width 200, crop 100, rect (100,0,300,200). Taller ones keep full width and trim top and
     * bottom.
     */
    public static Rect cropRectForRatio(Bitmap bmp, float ratio) {
        float curRatio = (float) bmp.getWidth() / bmp.getHeight();
        if (curRatio > ratio) {
            int newHeight = bmp.getHeight();
            int newWidth = (int) (newHeight * ratio);
            int cropSize = (bmp.getWidth() - newWidth) / 2;
            return new Rect(cropSize, 0, cropSize + newWidth, newHeight);
        }
        if (curRatio < ratio) {
            int newWidth = bmp.getWidth();
            int newHeight = (int) (newWidth / ratio);
            int cropSize = (bmp.getHeight() - newHeight) / 2;
            return new Rect(0, cropSize, newWidth, cropSize + newHeight);
        }
        return new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
    }
}
