// Stand-in for XuanImageView (com.allenxuan.xuanyihuang:xuanimageview, not served): an image view that
// zooms. The image is fitted to the view; pinch zooms (1x to 4x) around the fingers, a zoomed image can
// be dragged, and a double tap zooms to 2x at the tap or back to 1x. A double-tap zoom goes back to 1x
// by itself after doubleTapScaleRunnableDelay ms (0: never).
package com.allenxuan.xuanyihuang.xuanimageview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Each touch feeds both gesture detectors and is always consumed. Pinch and double tap go through
 * setZoom, which keeps the scale field and the zoom matrix in step, while a drag only shifts the
 * matrix. updateMatrix rebuilds the image matrix after every change, resize or new image.
 */
public class XuanImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private Matrix zoom;
    private float scale = 1f;
    private int doubleTapScaleRunnableDelay;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private final Runnable resetZoom = new Runnable() {
        @Override
        public void run() {
            setZoom(1f, 0, 0);
        }
    };

    public XuanImageView(Context context) {
        this(context, null);
    }

    public XuanImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        zoom = new Matrix();
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                removeCallbacks(resetZoom);
                setZoom(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                removeCallbacks(resetZoom);
                if (scale > 1f) {
                    setZoom(1f, 0, 0);
                } else {
                    setZoom(2f, e.getX(), e.getY());
                    if (doubleTapScaleRunnableDelay > 0) {
                        postDelayed(resetZoom, doubleTapScaleRunnableDelay);
                    }
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale > 1f) {
                    zoom.postTranslate(-distanceX, -distanceY);
                    updateMatrix();
                }
                return true;
            }
        });
    }

    public int getDoubleTapScaleRunnableDelay() {
        return doubleTapScaleRunnableDelay;
    }

    public void setDoubleTapScaleRunnableDelay(int delay) {
        doubleTapScaleRunnableDelay = delay;
    }

    /** Zooms to newScale (kept within 1x..4x) around (focusX, focusY); 1x shows the whole image. */
    private void setZoom(float newScale, float focusX, float focusY) {
        newScale = Math.max(1f, Math.min(MAX_SCALE, newScale));
        if (newScale == 1f) {
            zoom.reset();
        } else {
            zoom.postScale(newScale / scale, newScale / scale, focusX, focusY);
        }
        scale = newScale;
        updateMatrix();
    }

    /** Image matrix = the image fitted to the view, then the zoom. */
    private void updateMatrix() {
        Drawable drawable = getDrawable();
        if (zoom == null || drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        matrix.postConcat(zoom);
        setImageMatrix(matrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (zoom != null) {
            removeCallbacks(resetZoom);
            zoom.reset();
            scale = 1f;
            updateMatrix();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
