/*
 * Drives a looping three-circle ripple. startRipple builds an endless linear ValueAnimator whose
 * updates store phase and invalidate the view, and onDraw turns that phase into one radius and
 * alpha per circle. stopRipple, also run on detach, cancels and clears the animator, and onDraw
 * draws nothing while no animator is held.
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
 * The receiver's "waiting" animation: circles grow from the centre to the edge and fade out,
 * one after the other, while the ripple runs.
 */
public class RippleView extends View {

    private static final int RIPPLE_COUNT = 3;
    private static final long RIPPLE_DURATION = 3000L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    /**
     * 0..1, how far the first circle has grown; the others follow at equal steps.
     */
    private float phase;

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(33, 150, 243));
    }

    public void startRipple() {
        // Returns early while an animator runs, so repeated calls do not stack a second animator
        // and its listener.
        if (animator != null && animator.isRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(RIPPLE_DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopRipple() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // With the animator cleared, the redraw returns before drawing, so the circles vanish at
        // once instead of freezing mid-ripple.
        phase = 0f;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopRipple();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animator == null) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The half of the shorter side, so the largest circle touches the nearer edge and stays
        // inside the view.
        float maxRadius = Math.min(cx, cy);
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            // Circles are offset by thirds of the cycle and wrap at 1. For example, with phase 0.5
            // the fractions are 0.5, 0.833 and 0.167. The 0.833 circle gets alpha 120*(1-0.833)=20
            // and radius 0.833*maxRadius.
            float fraction = (phase + (float) i / RIPPLE_COUNT) % 1f;
            paint.setAlpha((int) (120 * (1f - fraction)));
            canvas.drawCircle(cx, cy, maxRadius * fraction, paint);
        }
    }
}
