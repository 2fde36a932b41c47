/*
 * Listens to an animation; when it ends, it builds a 500 ms scale from zero to full size with an
 * overshoot interpolator, while the start and repeat callbacks do nothing.
 */
package com.lorvirel.sharefiles.ui.activities

import android.view.animation.Animation
import android.view.animation.OvershootInterpolator
import android.view.animation.ScaleAnimation

class StartAnimationListener: Animation.AnimationListener {
    override fun onAnimationRepeat(animation: Animation) {

    }

    override fun onAnimationEnd(animation: Animation) {
        // Pivot values of 0.5 relative to self put the scale origin at the middle of the view on
        // both axes.
        val startAnimation: Animation = ScaleAnimation(
            0f, 1f, 0f, 1f,
            ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
            ScaleAnimation.RELATIVE_TO_SELF, 0.5f
        )

        startAnimation.duration = 500
        // The overshoot interpolator lets the scale pass 1 briefly before it settles.
        startAnimation.interpolator = OvershootInterpolator()

    }

    override fun onAnimationStart(animation: Animation) {

    }

}
