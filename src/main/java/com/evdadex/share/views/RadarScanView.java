/*
 * Draws four concentric rings and, only while its animator exists, a line from the centre to the
 * outer ring at the current angle. start creates a repeating linear 0 to 360 degree animator whose
 * updates store the angle and redraw; stopScan cancels and drops it, which hides the line on the
 * next draw.
 */
package com.evdadex.share.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The sender's "searching" radar: fixed rings and a sweep line turning around the centre while
 * the scan runs.
 */
public class RadarScanView extends View {

    private static final int RING_COUNT = 4;
    private static final long TURN_DURATION = 2000L;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float angle;

    public RadarScanView(Context context) {
        this(context, null);
    }

    public RadarScanView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadarScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2f);
        ringPaint.setColor(Color.argb(90, 255, 255, 255));
        sweepPaint.setStyle(Paint.Style.STROKE);
        sweepPaint.setStrokeWidth(4f);
        sweepPaint.setColor(Color.rgb(129, 212, 250));
    }

    public void start() {
        // A second start while one is running is ignored, so only one animator writes the angle.
        if (animator != null && animator.isRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(TURN_DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopScan() {
        if (animator != null) {
            animator.cancel();
            // Nulling the animator is what makes onDraw skip the sweep line; the angle keeps its
            // last value.
            animator = null;
        }
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the infinite animator when the view leaves the window, so it no longer invalidates
        // a detached view.
        stopScan();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        for (int i = 1; i <= RING_COUNT; i++) {
            // Ring radii are even fractions of half the smaller side: with a radius of 100 they
            // are 25, 50, 75 and 100.
            canvas.drawCircle(cx, cy, radius * i / RING_COUNT, ringPaint);
        }
        if (animator == null) {
            return;
        }
        double rad = Math.toRadians(angle);
        // Angle 0 points right; since screen y grows downward, rising angles turn the line
        // clockwise, with 90 pointing straight down.
        canvas.drawLine(cx, cy, cx + (float) (radius * Math.cos(rad)), cy + (float) (radius * Math.sin(rad)), sweepPaint);
    }
}
